/*
 * Names each algorithm after the OS user, plus an optional suffix.
 */
package me.peldelio.bricks.client

import me.peldelio.bricks.api.Algorithm
import me.peldelio.bricks.api.Identity

abstract class UserAlgorithm(suffix: String = "") : Algorithm {
    /**
     * trim() drops the trailing space left when suffix is empty.
     */
    override val identity: Identity = Identity("${System.getProperty("user.name")} $suffix".trim())
}
