/*
 * Wraps the remote account and VPN API so callers get Result values rather than exceptions: each
 * public suspend call runs on the IO dispatcher, wraps its work in runCatching and saves any new
 * tokens to the store. Protected calls go through authorized or authorizedUnit, which read the
 * access token from the store on every attempt, so a retry after a refresh uses the new token.
 */
package com.calsazo.app.data

import com.calsazo.app.data.api.ApiClient
import com.calsazo.app.data.api.ConnectRequest
import com.calsazo.app.data.api.ConnectResponse
import com.calsazo.app.data.api.CredentialsRequest
import com.calsazo.app.data.api.DisconnectRequest
import com.calsazo.app.data.api.RefreshRequest
import com.calsazo.app.data.api.CalsaZoApi
import com.calsazo.app.data.api.ServerDto
import com.wireguard.crypto.KeyPair
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Data layer over [CalsaZoApi] + [SecureStore]. Keeps the session tokens and the device key pair.
 */
class CalsaZoRepository(private val store: SecureStore, private val api: CalsaZoApi = ApiClient.create()) {

    fun isLoggedIn(): Boolean = store.isLoggedIn

    /** Generate (once) a WireGuard device key pair, persist it, return the base64 public key. */
    fun ensureDeviceKeys(): String {
        val existing = store.publicKey
        // Both halves must be present to reuse the pair; a public key without a private key makes
        // a fresh pair overwrite both.
        if (existing != null && !store.privateKey.isNullOrEmpty()) return existing
        val pair = KeyPair()
        store.privateKey = pair.privateKey.toBase64()
        store.publicKey = pair.publicKey.toBase64()
        return store.publicKey!!
    }

    fun getPrivateKey(): String? = store.privateKey

    suspend fun register(email: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = bodyOrThrow(api.register(CredentialsRequest(email.trim(), password)))
            // Both tokens are written only if the request above returned without throwing;
            // otherwise runCatching hands back the exception as a failed Result.
            store.accessToken = resp.tokens.accessToken
            store.refreshToken = resp.tokens.refreshToken
        }
    }

    suspend fun login(email: String, password: String): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val resp = bodyOrThrow(api.login(CredentialsRequest(email.trim(), password)))
            store.accessToken = resp.tokens.accessToken
            store.refreshToken = resp.tokens.refreshToken
        }
    }

    suspend fun servers(): Result<List<ServerDto>> = withContext(Dispatchers.IO) {
        runCatching { authorized { api.servers(it) }.servers }
    }

    suspend fun connect(serverId: String, deviceName: String): Result<ConnectResponse> = withContext(Dispatchers.IO) {
        runCatching {
            // The key pair is created or reused before the request, so the server always receives
            // this device's public key.
            val pub = ensureDeviceKeys()
            authorized { api.connect(it, ConnectRequest(pub, serverId, "android", deviceName)) }
        }
    }

    suspend fun disconnect(): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // With no stored public key the call returns success without contacting the server.
            val pub = store.publicKey ?: return@runCatching
            authorizedUnit { api.disconnect(it, DisconnectRequest(pub)) }
        }
    }

    fun logout() = store.clearSession()

    // --- helpers ---

    /** Run [call] with the current access token; on 401, refresh once and retry. */
    private suspend fun <T> authorized(call: suspend (bearer: String) -> Response<T>): T {
        val first = call(bearer())
        if (first.code() != 401) return bodyOrThrow(first)
        // When the refresh fails, the original 401 response is passed on, so the caller sees that
        // failure rather than a refresh error.
        if (!tryRefresh()) return bodyOrThrow(first)
        return bodyOrThrow(call(bearer()))
    }

    /** Like [authorized] for calls without a body; throws on an unsuccessful response. */
    private suspend fun authorizedUnit(call: suspend (bearer: String) -> Response<Unit>) {
        val first = call(bearer())
        // Only a 401 followed by a successful refresh retries; a 401 whose refresh fails falls
        // through and throws for the first response.
        if (first.code() == 401 && tryRefresh()) {
            val retry = call(bearer())
            if (!retry.isSuccessful) throw apiError(retry.code(), retry.errorBody()?.string())
            return
        }
        if (!first.isSuccessful) throw apiError(first.code(), first.errorBody()?.string())
    }

    private fun bearer() = "Bearer ${store.accessToken.orEmpty()}"

    /** Renew the tokens with the refresh token; on failure the session is cleared. */
    private suspend fun tryRefresh(): Boolean {
        // Without a refresh token nothing is attempted and the session is left as is.
        val rt = store.refreshToken ?: return false
        // Any exception from the refresh request or from reading its tokens clears the stored
        // session and yields false.
        return runCatching {
            val resp = bodyOrThrow(api.refresh(RefreshRequest(rt)))
            store.accessToken = resp.tokens.accessToken
            store.refreshToken = resp.tokens.refreshToken
            true
        }.getOrElse { store.clearSession(); false }
    }
}
