// Stands in for the Bricks game server, which is not here: it serves two lobbies and plays one game
// a WebSocket connection against its own simple player, so that the clients and the Sandbox can run.
package me.peldelio.bricks.stub

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.ktor.http.ContentType
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import io.ktor.websocket.send
import me.peldelio.bricks.api.Block
import me.peldelio.bricks.client.Inky
import me.peldelio.bricks.web.ClientMessage
import me.peldelio.bricks.web.FirstMoveMessage
import me.peldelio.bricks.web.GameStartedMessage
import me.peldelio.bricks.web.HowAreYou
import me.peldelio.bricks.web.ImHealthy
import me.peldelio.bricks.web.MoveMessage
import me.peldelio.bricks.web.PositionMessage
import me.peldelio.bricks.web.ReadyMessage
import me.peldelio.bricks.web.RegisterMessage
import me.peldelio.bricks.web.ServerMessage
import java.util.Collections
import java.util.UUID
import kotlin.math.abs

const val SIZE = 5
const val PLAYER_NAME = "Stand-in"
val initialBlocks = setOf(Block(0, 0), Block(2, 2), Block(4, 1))

class PlayedGame {
    val clientBricks = mutableListOf<List<Block>>()
    val standInBricks = mutableListOf<List<Block>>()
    var ending = ""
}

/**
 * Every finished game, in the order they ended.
 */
val games: MutableList<PlayedGame> = Collections.synchronizedList(mutableListOf())

private val jackson = jacksonObjectMapper()

fun standIn() = embeddedServer(CIO, port = 5050) {
    install(WebSockets)
    routing {
        get("/lobbies") {
            call.respondText(
                """[{"id":"1","name":"Main hall","status":"OPEN"},{"id":"2","name":"Back room","status":"CLOSED"}]""",
                ContentType.Application.Json
            )
        }
        webSocket("/lobbies/{id}/game") {
            val game = PlayedGame()
            game.ending = try {
                play(game)
            } catch (e: Exception) {
                "failed: $e"
            }
            games += game
        }
    }
}

val started by lazy { standIn().start() }

fun main() {
    standIn().start(wait = true)
}

/**
 * The client begins; the stand-in's player then answers each of its bricks with the first free
 * pair of side-by-side cells, as Inky plays. Returns how the game ended.
 */
private suspend fun DefaultWebSocketServerSession.play(game: PlayedGame): String {
    val name = receive<RegisterMessage>().name
    sendJson(GameStartedMessage(UUID.randomUUID().toString(), SIZE, listOf(name, PLAYER_NAME), initialBlocks.map { PositionMessage(it.x, it.y) }))
    receive<ReadyMessage>()
    sendJson(HowAreYou)
    receive<ImHealthy>()
    val taken = initialBlocks.toMutableSet()
    var own = emptyList<Block>()
    while (freePair(taken) != null) {
        if (own.isEmpty()) sendJson(FirstMoveMessage) else {
            game.standInBricks += own
            sendJson(MoveMessage(own.map { PositionMessage(it.x, it.y) }))
        }
        val brick = receive<MoveMessage>().blocks.map { Block(it.x, it.y) }
        game.clientBricks += brick
        val onFreeCells = brick.all { it.x in 0 until SIZE && it.y in 0 until SIZE && it !in taken }
        if (brick.size != 2 || !onFreeCells || abs(brick[0].x - brick[1].x) + abs(brick[0].y - brick[1].y) != 1) {
            return "illegal brick"
        }
        taken += brick
        own = freePair(taken) ?: return "no free pair for the stand-in"
        taken += own
    }
    return "no free pair for the client"
}

private suspend fun freePair(taken: Set<Block>) = runCatching { Inky().move(taken, SIZE).blocks }.getOrNull()

private suspend fun DefaultWebSocketServerSession.sendJson(message: ServerMessage) = send(jackson.writeValueAsString(message))

private suspend inline fun <reified T : ClientMessage> DefaultWebSocketServerSession.receive(): T =
    jackson.readValue((incoming.receive() as Frame.Text).readText(), ClientMessage::class.java) as T
