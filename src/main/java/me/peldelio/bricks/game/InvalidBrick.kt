/*
 * Sealed type with exactly two singleton cases, so `when` checks can be exhaustive.
 */
package me.peldelio.bricks.game

sealed class InvalidBrick {
    object InvalidPosition : InvalidBrick()
    object InvalidBlocks : InvalidBrick()
}
