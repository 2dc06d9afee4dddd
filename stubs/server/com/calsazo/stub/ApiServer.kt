// Stand-in for the VPN service's API, which can't be had here: a small working server on 127.0.0.1
// that keeps accounts, tokens and peers in memory and answers as CalsaZoApi's contract says. The
// app's own DTOs fix the JSON; the servers come from servers.json beside this folder.
package com.calsazo.stub

import com.calsazo.app.data.api.AuthResponse
import com.calsazo.app.data.api.ConnectRequest
import com.calsazo.app.data.api.ConnectResponse
import com.calsazo.app.data.api.CredentialsRequest
import com.calsazo.app.data.api.DisconnectRequest
import com.calsazo.app.data.api.RefreshRequest
import com.calsazo.app.data.api.RefreshResponse
import com.calsazo.app.data.api.ServerDto
import com.calsazo.app.data.api.ServersResponse
import com.calsazo.app.data.api.TokenPair
import com.calsazo.app.data.api.UserDto
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Serves on [port] (0: a free one) until [stop]; access tokens live [tokenLifetimeMillis]. */
class ApiServer(port: Int = 0, var tokenLifetimeMillis: Long = 3_600_000) {

    private class Fail(val status: Int, message: String) : Exception(message)

    private class Account(val id: String, val password: String)

    private val json = Json { encodeDefaults = true }
    private val servers = json.decodeFromString<List<ServerDto>>(File("stubs/server/servers.json").readText())
    private val accounts = HashMap<String, Account>()
    private val refreshTokens = HashMap<String, String>()

    /** Access token to its expiry time. */
    private val accessTokens = HashMap<String, Long>()

    /** Device public key to its server id and tunnel address. */
    val peers = HashMap<String, Pair<String, String>>()

    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { synchronized(this@ApiServer) { handle(it) } }
        start()
    }

    val url get() = "http://127.0.0.1:${http.address.port}/"

    fun stop() = http.stop(0)

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            route(
                "${exchange.requestMethod} ${exchange.requestURI.path.removePrefix("/")}",
                exchange.requestBody.readBytes().decodeToString(),
                exchange.requestHeaders.getFirst("Authorization")
            )
        } catch (e: Fail) {
            e.status to errorJson(e.message)
        } catch (e: IllegalArgumentException) {
            400 to errorJson("Geçersiz istek")
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun errorJson(text: String?) = JsonObject(mapOf("error" to JsonPrimitive(text))).toString()

    private fun fail(status: Int, text: String): Nothing = throw Fail(status, text)

    private fun route(call: String, body: String, bearer: String?): Pair<Int, String> = when (call) {
        "POST auth/register" -> {
            val request = json.decodeFromString<CredentialsRequest>(body)
            if (request.email.isBlank() || request.password.isEmpty()) fail(400, "E-posta ve şifre gerekli")
            if (request.email in accounts) fail(409, "Bu e-posta zaten kayıtlı")
            accounts[request.email] = Account(UUID.randomUUID().toString(), request.password)
            200 to signIn(request.email)
        }
        "POST auth/login" -> {
            val request = json.decodeFromString<CredentialsRequest>(body)
            if (accounts[request.email]?.password != request.password) fail(401, "E-posta veya şifre hatalı")
            200 to signIn(request.email)
        }
        "POST auth/refresh" -> {
            val email = refreshTokens.remove(json.decodeFromString<RefreshRequest>(body).refreshToken)
                ?: fail(401, "Oturumun süresi doldu")
            200 to json.encodeToString(RefreshResponse(tokens(email)))
        }
        "GET vpn/servers" -> {
            authorize(bearer)
            val list = servers.map { server ->
                val count = peers.values.count { it.first == server.id }
                server.copy(currentPeers = count, load = count.toDouble() / server.capacity)
            }
            200 to json.encodeToString(ServersResponse(list))
        }
        "POST vpn/connect" -> {
            authorize(bearer)
            val request = json.decodeFromString<ConnectRequest>(body)
            val server = servers.find { it.id == request.serverId } ?: fail(404, "Sunucu bulunamadı")
            if (runCatching { Base64.getDecoder().decode(request.publicKey).size }.getOrNull() != 32) {
                fail(400, "Geçersiz cihaz anahtarı")
            }
            // The same key on the same server keeps its address; otherwise the lowest free one.
            val address = peers[request.publicKey]?.takeIf { it.first == server.id }?.second
                ?: (2..254).map { "10.8.0.$it/32" }.firstOrNull { a -> peers.values.none { it == server.id to a } }
                ?: fail(503, "Sunucu dolu")
            peers[request.publicKey] = server.id to address
            200 to json.encodeToString(ConnectResponse(address, server.publicKey, server.endpoint, "1.1.1.1", "0.0.0.0/0", 25))
        }
        "POST vpn/disconnect" -> {
            authorize(bearer)
            peers.remove(json.decodeFromString<DisconnectRequest>(body).publicKey)
            200 to ""
        }
        else -> fail(404, "Bulunamadı")
    }

    private fun authorize(bearer: String?) {
        val expiry = accessTokens[bearer?.removePrefix("Bearer ")] ?: fail(401, "Oturum gerekli")
        if (System.currentTimeMillis() >= expiry) fail(401, "Oturumun süresi doldu")
    }

    private fun signIn(email: String) =
        json.encodeToString(AuthResponse(UserDto(accounts.getValue(email).id, email), tokens(email)))

    private fun tokens(email: String): TokenPair {
        val pair = TokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        accessTokens[pair.accessToken] = System.currentTimeMillis() + tokenLifetimeMillis
        refreshTokens[pair.refreshToken] = email
        return pair
    }
}

/** Starts the server by itself on the port given (8080 without one) and prints its address. */
fun main(args: Array<String>) = println("API stand-in at " + ApiServer(args.firstOrNull()?.toInt() ?: 8080).url)
