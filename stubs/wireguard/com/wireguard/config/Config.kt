// Stand-in for the WireGuard tunnel library's config classes, which no registry here serves: the
// builders that TunnelManager calls, parsing their text and rejecting what a tunnel can't use.
package com.wireguard.config

import com.wireguard.crypto.Key
import java.net.InetAddress
import java.net.URI

data class Config(val iface: Interface, val peers: List<Peer>) {
    class Builder {
        private var iface: Interface? = null
        private val peers = mutableListOf<Peer>()

        fun setInterface(iface: Interface) = apply { this.iface = iface }
        fun addPeer(peer: Peer) = apply { peers += peer }
        fun build() = Config(requireNotNull(iface) { "No interface" }, peers.toList())
    }
}

data class Interface(val privateKey: Key, val addresses: List<String>, val dnsServers: List<InetAddress>) {
    class Builder {
        private var privateKey: Key? = null
        private var addresses = listOf<String>()
        private var dnsServers = listOf<InetAddress>()

        /**
         * These parsers, like Peer's, throw IllegalArgumentException from require, or
         * NumberFormatException for a keepalive that is not a number. The WireGuard library's
         * builders throw its checked BadConfigException instead.
         */
        fun parsePrivateKey(text: String) = apply { privateKey = Key.fromBase64(text) }
        fun parseAddresses(text: String) = apply { addresses = list(text).map(::cidr) }
        fun parseDnsServers(text: String) = apply { dnsServers = list(text).map(::ip) }
        fun build() = Interface(requireNotNull(privateKey) { "No private key" }, addresses, dnsServers)
    }
}

data class Peer(val publicKey: Key, val endpoint: URI?, val allowedIps: List<String>, val persistentKeepalive: Int) {
    class Builder {
        private var publicKey: Key? = null
        private var endpoint: URI? = null
        private var allowedIps = listOf<String>()
        private var persistentKeepalive = 0

        fun parsePublicKey(text: String) = apply { publicKey = Key.fromBase64(text) }
        fun parseEndpoint(text: String) = apply {
            endpoint = URI("udp://$text").also { require(it.host != null && it.port in 1..65535) { "Bad endpoint: $text" } }
        }
        fun parseAllowedIPs(text: String) = apply { allowedIps = list(text).map(::cidr) }
        fun parsePersistentKeepalive(text: String) = apply {
            persistentKeepalive = text.toInt().also { require(it in 0..65535) { "Bad keepalive: $text" } }
        }
        fun build() = Peer(requireNotNull(publicKey) { "No public key" }, endpoint, allowedIps, persistentKeepalive)
    }
}

private fun list(text: String) = text.split(',').map { it.trim() }.filter { it.isNotEmpty() }

/** An IP literal only: a host name would be looked up. */
private fun ip(text: String): InetAddress {
    require(':' in text || text.split('.').let { p -> p.size == 4 && p.all { (it.toIntOrNull() ?: -1) in 0..255 } }) {
        "Bad address: $text"
    }
    return InetAddress.getByName(text)
}

/** An address with its prefix length, such as 10.8.0.2/32. */
private fun cidr(text: String): String {
    val parts = text.split('/')
    require(parts.size == 2 && (parts[1].toIntOrNull() ?: -1) in 0..ip(parts[0]).address.size * 8) { "Bad address: $text" }
    return text
}
