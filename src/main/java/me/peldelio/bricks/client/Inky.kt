package me.peldelio.bricks.client

import me.peldelio.bricks.api.Block
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.DuoBrick

/**
 * The sandbox's bot: places its brick on the first two free, side-by-side cells of the board.
 */
class Inky : UserBlocksListAlgorithm("Inky") {

    override suspend fun move(takenBlocks: Set<Block>, mapSize: Int): Brick {
        val free = { block: Block -> block.x < mapSize && block.y < mapSize && block !in takenBlocks }
        for (x in 0 until mapSize) for (y in 0 until mapSize) {
            val first = Block(x, y)
            if (free(first)) listOf(Block(x + 1, y), Block(x, y + 1)).firstOrNull(free)?.let { return DuoBrick.unsafe(first, it) }
        }
        error("No free place left")
    }

}
