/*
 * Brings a single WireGuard tunnel up and down through the Go backend and publishes its state as a
 * StateFlow. The flow starts DOWN and is written from three places: the backend's onStateChange
 * callback, the poll in refreshState, and the updates made after up and down. Calling up builds a
 * one-peer config from a server connect response plus the caller's private key.
 */
package com.calsazo.app.vpn

import android.content.Context

import com.calsazo.app.data.api.ConnectResponse
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import com.wireguard.config.Interface
import com.wireguard.config.Peer

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TunnelManager(context: Context) {

    /**
     * The application context is taken so the backend does not keep an activity alive.
     */
    private val backend: Backend = GoBackend(context.applicationContext)

    private val _state = MutableStateFlow(Tunnel.State.DOWN)
    val state: StateFlow<Tunnel.State> = _state

    /**
     * The backend keys the tunnel on this one object and its fixed name, so every call acts on the
     * same tunnel.
     */
    private val tunnel = object : Tunnel {
        override fun getName(): String = "calsazo"
        override fun onStateChange(newState: Tunnel.State) {
            _state.value = newState
        }
    }

    fun refreshState() {
        _state.value = backend.getState(tunnel)
    }

    fun up(resp: ConnectResponse, privateKey: String) {
        val iface = Interface.Builder()
            .parsePrivateKey(privateKey)
            .parseAddresses(resp.address)
            .parseDnsServers(resp.dns)
            .build()

        val peer = Peer.Builder()
            .parsePublicKey(resp.serverPublicKey)
            .parseEndpoint(resp.endpoint)
            .parseAllowedIPs(resp.allowedIps)
            .parsePersistentKeepalive(resp.persistentKeepalive.toString())
            .build()

        backend.setState(tunnel, Tunnel.State.UP, Config.Builder().setInterface(iface).addPeer(peer).build())
        // The state is read back rather than assumed to be UP.
        _state.value = backend.getState(tunnel)
    }

    fun down() {
        backend.setState(tunnel, Tunnel.State.DOWN, null)
        // The flow is set to DOWN directly; stopping passes a null config because none is needed.
        _state.value = Tunnel.State.DOWN
    }
}
