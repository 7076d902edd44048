/*
 * Game start data (id, board size, player pair, preset blocks) and what prompts a move: the first
 * turn or the opponent's brick.
 */
package me.peldelio.bricks.api

data class Identity(val name: String)

data class PlayersPair(val first: Identity, val second: Identity)

class GameInitialized(val id: String, val size: Int, val players: PlayersPair, blocks: Set<Block>) {
    val initialBlocks: Set<Block> = blocks
}

sealed class MoveTrigger {
    object FirstMove : MoveTrigger()
    class OpponentMoved(val brick: Brick) : MoveTrigger()
}
