package me.peldelio.bricks.api

data class Block(val x: Int, val y: Int)

interface Brick {
    val blocks: List<Block>
}

class DuoBrick private constructor(override val blocks: List<Block>) : Brick {
    companion object {
        /**
         * Builds the brick without checking that the two blocks are side by side.
         */
        fun unsafe(first: Block, second: Block) = DuoBrick(listOf(first, second))
    }
}
