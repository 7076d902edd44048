/*
 * Connects a game-playing Algorithm to a bricks server over a WebSocket and relays one game
 * between them. connect opens the lobby socket, registers under the algorithm's identity name,
 * then decodes each incoming text frame as a ServerMessage until the stream ends. A game start
 * initializes the algorithm and replies ready, a first or opponent move becomes a MoveTrigger
 * whose resulting Brick is sent back as a MoveMessage, and a health probe is answered. One Jackson
 * mapper handles JSON in both directions.
 */
package me.peldelio.bricks.client

import com.fasterxml.jackson.databind.ObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.parameter
import io.ktor.http.HttpMethod
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import me.peldelio.bricks.api.Algorithm
import me.peldelio.bricks.api.Block
import me.peldelio.bricks.api.Brick
import me.peldelio.bricks.api.DuoBrick
import me.peldelio.bricks.api.GameInitialized
import me.peldelio.bricks.api.Identity
import me.peldelio.bricks.api.MoveTrigger
import me.peldelio.bricks.api.PlayersPair
import me.peldelio.bricks.web.FirstMoveMessage
import me.peldelio.bricks.web.GameStartedMessage
import me.peldelio.bricks.web.HowAreYou
import me.peldelio.bricks.web.ImHealthy
import me.peldelio.bricks.web.MoveMessage
import me.peldelio.bricks.web.PositionMessage
import me.peldelio.bricks.web.ReadyMessage
import me.peldelio.bricks.web.RegisterMessage
import me.peldelio.bricks.web.ServerMessage
import mu.KLogger
import mu.KotlinLogging

class WSBricksClient(
    private val http: HttpClient,
    private val host: String,
    private val port: Int,
    internal val jackson: ObjectMapper
) {

    internal val logger: KLogger = KotlinLogging.logger { }

    suspend fun connect(apiKey: String, lobbyId: String, algorithm: Algorithm) {
        // Passing a fresh SupervisorJob makes it the job of the block instead of a child of the
        // caller's job.
        withContext(SupervisorJob()) {
            // The API key travels as the "key" query parameter, and the block runs until incoming
            // is closed.
            http.webSocket(method = HttpMethod.Get, path = "/lobbies/$lobbyId/game", host = host, port = port, request = {
                parameter("key", apiKey)
            }) {
                // Registration goes out before any incoming frame is handled.
                sendJson(RegisterMessage(algorithm.identity.name))
                logger.info { "Registered as ${algorithm.identity.name}" }
                // Non-text frames are dropped, and a text frame that fails to decode throws out of
                // collect and ends the session.
                incoming
                    .consumeAsFlow()
                    .mapNotNull { it as? Frame.Text }
                    .map { it.fromJson<ServerMessage>() }
                    .collect { serverMessage ->
                        when (serverMessage) {
                            is GameStartedMessage -> {
                                // The opponent is the first name differing from ours, so for names
                                // ["a","b"] and identity "b" it logs "a"; if no name differs,
                                // first() throws.
                                logger.info { "Game ${serverMessage.id} started vs ${serverMessage.playerNames.filterNot { it == algorithm.identity.name }.first()}." }
                                // Players keep the server's order of playerNames, and blocks
                                // become a Set, so repeated positions collapse into one.
                                val gameInitialized = GameInitialized(
                                    id = serverMessage.id,
                                    size = serverMessage.size,
                                    players = PlayersPair(Identity(serverMessage.playerNames[0]), Identity(serverMessage.playerNames[1])),
                                    blocks = serverMessage.blocks.map { it.toBlock() }.toSet()
                                )
                                algorithm.initialize(gameInitialized)
                                // Ready is sent only after initialize returns.
                                sendJson(ReadyMessage)
                            }
                            is FirstMoveMessage -> {
                                logger.info { "Waiting for your first move" }
                                // apply logs the Brick without changing it, run converts it to a
                                // MoveMessage and let sends it.
                                algorithm.move(serverMessage.toMove())
                                    .apply { logger.info { "Placed brick on ${this.blocks.joinToString(",") { "${it.x}x${it.y}" }}" } }
                                    .run { from(this) }
                                    .let {
                                        sendJson(it)
                                    }
                            }
                            is MoveMessage -> {
                                logger.info { "Opponent placed ${serverMessage.blocks.joinToString(",") { "${it.x}x${it.y}" }}"}
                                algorithm.move(serverMessage.toMove())
                                    .apply { logger.info { "Placed brick on ${this.blocks.joinToString(",") { "${it.x}x${it.y}" }}" } }
                                    .run { from(this) }
                                    .let {
                                        sendJson(it)
                                    }
                            }
                            is HowAreYou -> {
                                sendJson(ImHealthy)
                            }
                        }
                    }
            }
        }
    }

    /**
     * This closes the whole HttpClient passed in, not only the socket.
     */
    fun disconnect() {
        http.close()
    }

    /**
     * Only the two move messages map to a trigger, and any other type throws
     * IllegalStateException.
     */
    private fun ServerMessage.toMove(): MoveTrigger {
        return when (this) {
            is FirstMoveMessage -> {
                MoveTrigger.FirstMove
            }
            is MoveMessage -> {
                // Only the first two positions are read: extra ones are ignored and fewer than two
                // throw.
                MoveTrigger.OpponentMoved(DuoBrick.unsafe(
                    Block(this.blocks[0].x, this.blocks[0].y),
                    Block(this.blocks[1].x, this.blocks[1].y)
                ))
            }
            else -> error("Unknown move!")
        }
    }

    private fun PositionMessage.toBlock(): Block {
        return Block(this.x, this.y)
    }

    /**
     * Block order is kept, so positions go out in the order the Brick lists them.
     */
    internal fun from(move: Brick): MoveMessage {
        return MoveMessage(move.blocks.map { PositionMessage(it.x, it.y) })
    }

    internal suspend fun <T> DefaultClientWebSocketSession.sendJson(message: T) {
        jackson.writeValueAsString(message).let { Frame.Text(it) }.let { send(it) }
    }

    /**
     * Being reified lets T::class.java reach Jackson, but type arguments of T itself are erased.
     */
    private inline fun <reified T> Frame.Text.fromJson(): T {
        return jackson.readValue(this.readText(), T::class.java)
    }
}
