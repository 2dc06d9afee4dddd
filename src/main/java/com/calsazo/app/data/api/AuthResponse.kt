/*
 * Serializable holder pairing a UserDto with its TokenPair.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class AuthResponse(
    val user: UserDto,
    val tokens: TokenPair,
)
