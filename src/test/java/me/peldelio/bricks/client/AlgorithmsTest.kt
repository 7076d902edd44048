/*
 * Checks what the two base bot classes pass to a subclass's move. The board is 3 wide with a
 * preset cell at (0,0); the bot always plays own and the opponent answers. The second call must
 * therefore see all five taken cells. A last test checks how the identity name is built from the
 * user name.
 */
package me.peldelio.bricks.client

import kotlinx.coroutines.runBlocking
import me.peldelio.bricks.api.Block
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.DuoBrick
import me.peldelio.bricks.api.GameInitialized
import me.peldelio.bricks.api.Identity
import me.peldelio.bricks.api.MoveTrigger
import me.peldelio.bricks.api.PlayersPair
import me.peldelio.bricks.client.UserArrayMapAlgorithm.MapField
import kotlin.test.Test
import kotlin.test.assertEquals

class AlgorithmsTest {

    private val start = GameInitialized("g", 3, PlayersPair(Identity("a"), Identity("b")), setOf(Block(0, 0)))
    private val own = DuoBrick.unsafe(Block(1, 0), Block(1, 1))
    private val opponent = DuoBrick.unsafe(Block(2, 1), Block(2, 2))
    /**
     * The preset cell, own and opponent together give 1 + 2 + 2 = 5 cells.
     */
    private val allTaken = setOf(Block(0, 0), Block(1, 0), Block(1, 1), Block(2, 1), Block(2, 2))

    private inner class BlocksListBot(suffix: String = "") : UserBlocksListAlgorithm(suffix) {
        val seen = mutableListOf<Set<Block>>()
        override suspend fun move(takenBlocks: Set<Block>, mapSize: Int): Brick {
            // Copies the set so that later changes to the passed one leave this entry as it was.
            seen += takenBlocks.toSet()
            return own
        }
    }

    @Test
    fun `the grid map holds the initial blocks and both players' bricks`() = runBlocking {
        val seen = mutableListOf<Set<Block>>()
        val bot = object : UserArrayMapAlgorithm() {
            override suspend fun move(map: Array<Array<MapField>>): Brick {
                // Reads the outer index as x and the inner as y, so the assertion also fixes the
                // map's layout as map[x][y].
                seen += map.indices.flatMap { row -> map[row].indices.filter { map[row][it] == Taken }.map { Block(row, it) } }.toSet()
                return own
            }
        }
        bot.initialize(start)
        bot.move(MoveTrigger.FirstMove)
        bot.move(MoveTrigger.OpponentMoved(opponent))
        assertEquals(listOf(setOf(Block(0, 0)), allTaken), seen)
    }

    @Test
    fun `the taken blocks hold the initial blocks and both players' bricks`() = runBlocking {
        val bot = BlocksListBot()
        bot.initialize(start)
        bot.move(MoveTrigger.FirstMove)
        bot.move(MoveTrigger.OpponentMoved(opponent))
        assertEquals(listOf(setOf(Block(0, 0)), allTaken), bot.seen)
        // A second game on the same bot: its first move must see only the new preset (2,0) and
        // none of game g's bricks.
        bot.initialize(GameInitialized("h", 3, start.players, setOf(Block(2, 0))))
        bot.move(MoveTrigger.FirstMove)
        assertEquals(setOf(Block(2, 0)), bot.seen.last())
    }

    @Test
    fun `the name is the user name and the suffix, or the user name alone`() {
        val user = System.getProperty("user.name")
        // The suffix follows the user name after one space; an empty suffix leaves the name alone.
        assertEquals("$user Inky", BlocksListBot("Inky").identity.name)
        assertEquals(user, BlocksListBot().identity.name)
    }

}
