/*
 * Runs the sandbox's main against the local server and expects five recorded games, each ended by
 * a full board and each holding at least one client brick.
 */
package me.peldelio.bricks.client

import me.peldelio.bricks.stub.games
import me.peldelio.bricks.stub.started
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class SandboxTest {

    @Test
    fun `the five bots play their games to the end with legal bricks`() {
        started
        games.clear()
        main()
        assertEquals(5, games.size)
        games.forEach {
            assertTrue(it.ending.startsWith("no free pair"), it.ending)
            assertTrue(it.clientBricks.isNotEmpty())
        }
    }

}
