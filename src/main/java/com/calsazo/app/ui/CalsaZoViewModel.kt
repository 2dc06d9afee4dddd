/*
 * Keeps the app's screen state in one UiState flow and drives login, server listing, tunnel
 * connect and disconnect, and logout through the repository and the tunnel manager. Each action
 * first updates the state at once, then launches a coroutine in viewModelScope whose result writes
 * back success or a readable message from friendly. Tunnel states are collected for the
 * ViewModel's lifetime and mapped onto conn, so tunnel changes made elsewhere show up too.
 * Connecting needs a selected server and a stored private key.
 */
package com.calsazo.app.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.calsazo.app.data.ApiException
import com.calsazo.app.data.CalsaZoRepository
import com.calsazo.app.data.SecureStore
import com.calsazo.app.data.api.ServerDto
import com.calsazo.app.vpn.TunnelManager
import com.wireguard.android.backend.Tunnel
import java.io.IOException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CalsaZoViewModel(app: Application) : AndroidViewModel(app) {

    private val store = SecureStore(app)
    private val repo = CalsaZoRepository(store)

    private val tunnel = TunnelManager(app)

    /**
     * The first screen depends on whether the repository already reports a login, so a saved
     * session skips LOGIN.
     */
    private val _state = MutableStateFlow(
        UiState(screen = if (repo.isLoggedIn()) Screen.SERVERS else Screen.LOGIN)
    )
    val state: StateFlow<UiState> = _state.asStateFlow()

    init {
        // Tünel durumunu ekrana yansıt
        // A tunnel that an earlier ViewModel left up shows as connected from the start.
        tunnel.refreshState()
        viewModelScope.launch {
            tunnel.state.collect { s ->
                _state.update {
                    it.copy(
                        conn = when (s) {
                            // Any state other than UP keeps CONNECTING while a connect is running,
                            // so the UI does not drop back to disconnected before tunnel.up
                            // finishes; in every other case, ERROR included, it becomes
                            // DISCONNECTED.
                            Tunnel.State.UP -> ConnState.CONNECTED
                            else -> if (it.conn == ConnState.CONNECTING) it.conn else ConnState.DISCONNECTED
                        }
                    )
                }
            }
        }
        // Açılışta oturum varsa sunucuları çek
        if (repo.isLoggedIn()) loadServers()
    }

    fun clearError() = _state.update { it.copy(error = null) }

    // ---- Auth ----
    fun login(email: String, password: String) = auth { repo.login(email, password) }
    fun register(email: String, password: String) = auth { repo.register(email, password) }

    /**
     * Shared by login and register: on success it moves to SERVERS and fetches the list, which
     * sets loading again; on failure the screen stays and only the message is shown.
     */
    private fun auth(block: suspend () -> Result<Unit>) {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            block().onSuccess {
                _state.update { it.copy(loading = false, screen = Screen.SERVERS) }
                loadServers()
            }.onFailure { e ->
                _state.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    // ---- Sunucular ----
    fun loadServers() {
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            repo.servers().onSuccess { list ->
                _state.update { it.copy(loading = false, servers = list) }
            }.onFailure { e ->
                _state.update { it.copy(loading = false, error = friendly(e)) }
            }
        }
    }

    fun selectServer(server: ServerDto) {
        // Selecting only records the server and switches screens; nothing connects until connect
        // is called.
        _state.update { it.copy(selected = server, screen = Screen.HOME) }
    }

    fun openServers() = _state.update { it.copy(screen = Screen.SERVERS) }

    // ---- Bağlan / kes ----
    fun connect() {
        // With no selected server, connect returns without any state change.
        val server = _state.value.selected ?: return
        _state.update { it.copy(conn = ConnState.CONNECTING, error = null) }
        viewModelScope.launch {
            // Build.MODEL is sent as the device name, with "Android" used when it is null.
            repo.connect(server.id, Build.MODEL ?: "Android").onSuccess { resp ->
                val key = repo.getPrivateKey()
                // A missing key stops here with ERROR before any tunnel is brought up.
                if (key == null) {
                    _state.update { it.copy(conn = ConnState.ERROR, error = "Cihaz anahtarı bulunamadı") }
                    return@onSuccess
                }
                runCatching {
                    // tunnel.up runs on the IO dispatcher, and anything it throws is caught and
                    // shown as ERROR.
                    withContext(Dispatchers.IO) { tunnel.up(resp, key) }
                }.onSuccess {
                    _state.update { it.copy(conn = ConnState.CONNECTED) }
                }.onFailure { e ->
                    _state.update { it.copy(conn = ConnState.ERROR, error = friendly(e)) }
                }
            }.onFailure { e ->
                _state.update { it.copy(conn = ConnState.ERROR, error = friendly(e)) }
            }
        }
    }

    /**
     * Returns the Job so logout can wait for it to finish.
     */
    fun disconnect(): Job {
        return viewModelScope.launch {
            // A failed tunnel shutdown is ignored, so the server-side disconnect and the
            // DISCONNECTED state still happen.
            runCatching { withContext(Dispatchers.IO) { tunnel.down() } }
            repo.disconnect()
            _state.update { it.copy(conn = ConnState.DISCONNECTED) }
        }
    }

    // ---- Çıkış ----
    fun logout() {
        // The session is cleared once the disconnect is done, so its server call still carries
        // the token and the server releases the peer.
        disconnect().invokeOnCompletion { repo.logout() }
        // The state resets to a fresh LOGIN UiState at once, without waiting for the disconnect
        // job.
        _state.update { UiState(screen = Screen.LOGIN) }
    }

    /**
     * Branch order matters: UnknownHostException is an IOException, so it must be matched before
     * the general IOException case.
     */
    private fun friendly(e: Throwable): String = when (e) {
        is ApiException -> e.message ?: "İşlem tamamlanamadı."
        is UnknownHostException ->
            "Sunucuya ulaşılamadı. İnternet bağlantını kontrol et."
        is IOException -> "Bağlantı sorunu oluştu. Lütfen tekrar dene."
        else -> e.message ?: "Beklenmeyen bir hata oluştu."
    }
}
