package me.peldelio.bricks.client

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

class RestBricksClient(
    private val httpClient: HttpClient,
    private val host: String,
    private val port: Int
) {

    /**
     * Built once at construction with plain HTTP and no path, so every request targets the server
     * root.
     */
    private val url = "http://$host:$port"

    suspend fun getLobbies(): List<Lobby> {
        val response = HttpStatement(HttpRequestBuilder().apply {
            url(url)
            method = HttpMethod.Get
        }, httpClient).execute()

        return response.body()
    }

}
