// Stand-in for the WireGuard tunnel library's backend, which no registry here serves. It drives no
// device: it keeps each tunnel's state and config as a device would, and reports every change.
package com.wireguard.android.backend

import android.content.Context
import com.wireguard.config.Config
import java.util.concurrent.ConcurrentHashMap

interface Tunnel {
    enum class State { DOWN, UP }

    fun getName(): String
    fun onStateChange(newState: State)
}

interface Backend {
    fun getState(tunnel: Tunnel): Tunnel.State
    fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State
}

class GoBackend(context: Context) : Backend {

    override fun getState(tunnel: Tunnel) =
        if (running.containsKey(tunnel.getName())) Tunnel.State.UP else Tunnel.State.DOWN

    override fun setState(tunnel: Tunnel, state: Tunnel.State, config: Config?): Tunnel.State {
        when (state) {
            Tunnel.State.UP -> running[tunnel.getName()] = requireNotNull(config) { "A tunnel needs a config to go up" }
            Tunnel.State.DOWN -> running.remove(tunnel.getName())
        }
        tunnel.onStateChange(state)
        return state
    }

    companion object {
        /** The config of each tunnel that is up, by name: the device has one set for all backends. */
        val running = ConcurrentHashMap<String, Config>()
    }
}
