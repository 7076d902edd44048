/*
 * Fetches the lobby list with a plain-HTTP GET to the /lobbies path on the given host and port and
 * decodes the response body into Lobby objects.
 */
package me.peldelio.bricks.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.request
import io.ktor.http.HttpMethod

class RestBricksClient(private val httpClient: HttpClient, host: String, port: Int) {

    private val url = "http://$host:$port/lobbies"

    suspend fun getLobbies(): List<Lobby> {
        return httpClient.request(url) {
            method = HttpMethod.Get
        }.body()
    }

}
