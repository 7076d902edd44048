package me.peldelio.bricks.web

import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Sent by the game server. The type property names each message's kind on the wire.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
sealed interface ServerMessage

/**
 * Sent by the client.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME)
sealed interface ClientMessage

data class PositionMessage(val x: Int, val y: Int)

data class GameStartedMessage(
    val id: String,
    val size: Int,
    val playerNames: List<String>,
    val blocks: List<PositionMessage>
) : ServerMessage

object FirstMoveMessage : ServerMessage

object HowAreYou : ServerMessage

data class MoveMessage(val blocks: List<PositionMessage>) : ServerMessage, ClientMessage

data class RegisterMessage(val name: String) : ClientMessage

object ReadyMessage : ClientMessage

object ImHealthy : ClientMessage
