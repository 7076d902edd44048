/*
 * Runs the REST and WebSocket clients against the local server from the stub package on port 5050.
 * One test reads its lobby list. The other plays a full game through a recording wrapper around
 * Inky, then compares what the algorithm was told with what the server recorded.
 */
package me.peldelio.bricks.client

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.jackson.jackson
import kotlinx.coroutines.runBlocking
import me.peldelio.bricks.api.Algorithm
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.GameInitialized
import me.peldelio.bricks.api.Identity
import me.peldelio.bricks.api.MoveTrigger
import me.peldelio.bricks.api.PlayersPair
import me.peldelio.bricks.stub.PLAYER_NAME
import me.peldelio.bricks.stub.SIZE
import me.peldelio.bricks.stub.games
import me.peldelio.bricks.stub.initialBlocks
import me.peldelio.bricks.stub.started
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class GameServerTest {

    private val http = HttpClient(CIO) {
        install(WebSockets)
        install(ContentNegotiation) { jackson() }
    }

    /**
     * Reading the lazy value starts the server once, before any test connects.
     */
    init {
        started
    }

    @Test
    fun `the lobbies are the server's, and only the OPEN one is open`() = runBlocking {
        val lobbies = RestBricksClient(http, "localhost", 5050).getLobbies()
        // Only the lobby whose status is OPEN may report isOpen.
        assertEquals(listOf("1" to true, "2" to false), lobbies.map { it.id to it.isOpen })
    }

    @Test
    fun `connect plays one game to its end`() = runBlocking {
        val inky = Inky()
        val starts = mutableListOf<GameInitialized>()
        val triggers = mutableListOf<MoveTrigger>()
        val algorithm = object : Algorithm {
            override val identity = Identity("tester")
            override suspend fun initialize(gameInitialized: GameInitialized) {
                starts += gameInitialized
                inky.initialize(gameInitialized)
            }
            override suspend fun move(last: MoveTrigger): Brick {
                triggers += last
                return inky.move(last)
            }
        }
        // The checks below run after connect returns, so they assume it returns only once the game
        // is over.
        WSBricksClient(http, "localhost", 5050, jacksonObjectMapper()).connect("key", "1", algorithm)
        val start = starts.single()
        assertEquals(SIZE, start.size)
        // The tester comes first, because the server lists the registered name before its own
        // player.
        assertEquals(PlayersPair(Identity("tester"), Identity(PLAYER_NAME)), start.players)
        assertEquals(initialBlocks, start.initialBlocks)
        val game = games.last()
        assertEquals(MoveTrigger.FirstMove, triggers.first())
        // Each trigger after the first must be OpponentMoved, carrying the server's bricks in the
        // order they were sent.
        assertEquals(game.standInBricks, triggers.drop(1).map { (it as MoveTrigger.OpponentMoved).brick.blocks })
        // Both board-full endings start this way; an illegal brick or a failure would not.
        assertTrue(game.ending.startsWith("no free pair"), game.ending)
    }

}
