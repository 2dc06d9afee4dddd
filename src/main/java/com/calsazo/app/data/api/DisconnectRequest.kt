/*
 * Serializable request body holding one public key, written to JSON under the name "public_key".
 */
package com.calsazo.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DisconnectRequest(
    @SerialName("public_key")
    val publicKey: String
)
