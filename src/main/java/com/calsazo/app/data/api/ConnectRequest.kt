/*
 * Serializable connection request whose public key and server id use snake_case names when
 * serialized.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If callers omit them, platform defaults to android and deviceName to empty.
 */
@Serializable
data class ConnectRequest(
    @SerialName("public_key") val publicKey: String,
    @SerialName("server_id") val serverId: String,
    val platform: String = "android",
    @SerialName("device_name") val deviceName: String = "",
)
