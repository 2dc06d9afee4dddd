// Stand-in for the WireGuard tunnel library's keys, which no registry here serves: only the members
// that the app calls.
package com.wireguard.crypto

import java.security.KeyPairGenerator
import java.util.Base64

/** A 32-byte WireGuard key. */
class Key(private val bytes: ByteArray) {

    fun toBase64(): String = Base64.getEncoder().encodeToString(bytes)

    companion object {
        fun fromBase64(text: String) = Key(
            Base64.getDecoder().decode(text).also { require(it.size == 32) { "Bad key: $text" } }
        )
    }
}

/** A new X25519 pair; the JDK derives the public key from the private one. */
class KeyPair {
    val privateKey: Key
    val publicKey: Key

    init {
        val pair = KeyPairGenerator.getInstance("X25519").generateKeyPair()
        // The JDK's PKCS#8 and X.509 encodings both end with the raw 32-byte key.
        privateKey = Key(pair.private.encoded.takeLast(32).toByteArray())
        publicKey = Key(pair.public.encoded.takeLast(32).toByteArray())
    }
}
