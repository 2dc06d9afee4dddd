package com.calsazo.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Параметры туннеля, полученные при подключении к VPN.
 */
@Serializable
data class ConnectResponse(
    /** IP клиента в туннеле */
    val address: String,

    @SerialName("server_public_key")
    val serverPublicKey: String,

    /** Адрес VPN-ноды, куда подключаться */
    val endpoint: String,

    val dns: String,

    @SerialName("allowed_ips")
    val allowedIps: String,

    @SerialName("persistent_keepalive")
    val persistentKeepalive: Int = 25
)
