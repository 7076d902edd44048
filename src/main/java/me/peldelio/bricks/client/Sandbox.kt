/*
 * Runs five concurrent coroutines that each take the first open lobby listed over REST, join it
 * over a WebSocket with an Inky instance, then disconnect.
 */
package me.peldelio.bricks.client

import arrow.core.Either
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.jackson.jackson
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.peldelio.bricks.game.InvalidBrick

fun main() = runBlocking {
    // main ends only after all five launched registrations finish, because runBlocking waits for
    // its children.
    repeat(5) {
        launch {
            // Each coroutine builds its own client, which both the REST and WebSocket clients
            // below share.
            val http = HttpClient(CIO) {
                install(WebSockets)
                install(ContentNegotiation) { jackson() }
            }
            // first throws NoSuchElementException if no lobby is open, failing that coroutine and,
            // through runBlocking, main.
            val lobby = RestBricksClient(http, "localhost", 5050).getLobbies().first { it.isOpen }
            val client = WSBricksClient(http, "localhost", 5050, jacksonObjectMapper())
            client.connect("mexicanhairless", lobby.id, Inky())
            client.disconnect()
        }
    }
}


/**
 * Unwraps a Right value; on Left it throws IllegalArgumentException and drops the InvalidBrick.
 */
private fun <T: Any> Either<InvalidBrick, T>.get(): T = when(this) {
    is Either.Right -> this.value
    is Either.Left -> throw IllegalArgumentException()
}
