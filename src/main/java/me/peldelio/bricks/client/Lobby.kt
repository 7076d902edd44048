/*
 * Lobby record; isOpen is true only for status exactly "OPEN".
 */
package me.peldelio.bricks.client

data class Lobby(val id: String, val name: String, val status: String) {

    val isOpen
        get() = status == "OPEN"

}
