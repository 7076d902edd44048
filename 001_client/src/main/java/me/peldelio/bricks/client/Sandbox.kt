package me.peldelio.bricks.client

import arrow.core.Either
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import me.peldelio.bricks.game.InvalidBrick

fun main() = runBlocking {
    // main ends only after all five launched registrations finish, because runBlocking waits for
    // its children.
    repeat(5) {
        launch {
            val client = BricksWebClient("localhost", 5050)
            client.register("mexicanhairless", Inky())
        }
    }
}


private fun <T: Any> Either<InvalidBrick, T>.get(): T = when(this) {
    is Either.Right -> this.value
    is Either.Left -> throw IllegalArgumentException()
}
