/*
 * Holds one server record decoded from JSON by kotlinx.serialization.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing capacity, current_peers, load or status keys decode to their defaults; the other five
 * keys are required.
 */
@Serializable
data class ServerDto(
    val id: String,
    val country: String,
    val city: String,
    val endpoint: String,
    @SerialName("public_key") val publicKey: String,
    val capacity: Int = 0,
    @SerialName("current_peers") val currentPeers: Int = 0,
    val load: Double = 0.0,
    val status: String = "active",
)
