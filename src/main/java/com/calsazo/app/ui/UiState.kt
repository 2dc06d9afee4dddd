package com.calsazo.app.ui

import com.calsazo.app.data.api.ServerDto

enum class Screen { LOGIN, SERVERS, HOME }

enum class ConnState { DISCONNECTED, CONNECTING, CONNECTED, ERROR }

/** Everything the screens show; CalsaZoViewModel replaces it with copies. */
data class UiState(
    val screen: Screen,
    val loading: Boolean = false,
    val error: String? = null,
    val servers: List<ServerDto> = emptyList(),
    val selected: ServerDto? = null,
    val conn: ConnState = ConnState.DISCONNECTED,
)

/** A two-letter country code as its flag: each letter becomes its regional indicator symbol. */
fun countryFlag(country: String): String = country.uppercase()
    .takeIf { it.length == 2 && it.all { c -> c in 'A'..'Z' } }
    ?.map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }?.joinToString("")
    ?: "🌐"
