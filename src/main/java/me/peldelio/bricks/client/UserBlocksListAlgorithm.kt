/*
 * Tracks which board blocks are taken, from the initial blocks and every brick either side places,
 * and passes that set with the map size to the subclass move that picks each brick.
 */
package me.peldelio.bricks.client

import me.peldelio.bricks.api.Block
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.GameInitialized
import me.peldelio.bricks.api.MoveTrigger

abstract class UserBlocksListAlgorithm(suffix: String = "") : UserAlgorithm(suffix) {

    private val takenBlocks = mutableSetOf<Block>()
    private var mapSize = 0

    final override suspend fun initialize(gameInitialized: GameInitialized) {
        mapSize = gameInitialized.size
        // Cleared first so a repeated initialize drops blocks from an earlier game.
        takenBlocks.clear()
        gameInitialized.initialBlocks.forEach(takenBlocks::add)
    }

    final override suspend fun move(last: MoveTrigger): Brick =
        when (last) {
            MoveTrigger.FirstMove -> move(takenBlocks, mapSize)
            is MoveTrigger.OpponentMoved -> {
                // Saved before choosing so the opponent's brick counts as taken; the chosen brick
                // is then saved by apply.
                save(last.brick)
                move(takenBlocks, mapSize)
            }
        }.apply(::save)

    private fun save(brick: Brick) {
        brick.blocks.forEach(takenBlocks::add)
    }

    abstract suspend fun move(takenBlocks: Set<Block>, mapSize: Int): Brick

}
