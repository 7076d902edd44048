/*
 * Tracks a square grid of free and taken cells: initialize marks the starting blocks, then each
 * move records the opponent's brick, asks the subclass for its brick, and records that one too.
 */
package me.peldelio.bricks.client

import me.peldelio.bricks.api.Block
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.GameInitialized
import me.peldelio.bricks.api.MoveTrigger

abstract class UserArrayMapAlgorithm(suffix: String = "") : UserAlgorithm(suffix) {

    /**
     * Stays empty until initialize runs, so initialize must precede move.
     */
    private var map: Array<Array<MapField>> = Array(0) { Array<MapField>(0) { Free } }

    override suspend fun initialize(gameInitialized: GameInitialized) {
        map = Array(gameInitialized.size) { row ->
            Array(gameInitialized.size) { col ->
                when (Block(row, col) in gameInitialized.initialBlocks) {
                    false -> Free
                    true -> Taken
                }
            }
        }
    }

    override suspend fun move(last: MoveTrigger): Brick {
        val movingBrick = when (last) {
            MoveTrigger.FirstMove -> move(map)
            is MoveTrigger.OpponentMoved -> {
                save(last.brick)
                move(map)
            }
        }
        save(movingBrick)
        return movingBrick
    }

    abstract suspend fun move(map: Array<Array<MapField>>): Brick

    /**
     * Each block destructures as (row, col); coordinates outside the grid throw.
     */
    private fun save(brick: Brick) {
        brick.blocks.forEach { (row, col) ->
            map[row][col] = Taken
        }
    }

    sealed class MapField
    object Free : MapField()
    object Taken : MapField()
}
