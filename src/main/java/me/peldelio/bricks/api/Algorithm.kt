/*
 * A bot's contract: a named identity, a per-game setup, then one brick for each move.
 */
package me.peldelio.bricks.api

interface Algorithm {
    val identity: Identity

    suspend fun initialize(gameInitialized: GameInitialized)

    suspend fun move(last: MoveTrigger): Brick
}
