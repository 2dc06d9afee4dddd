/*
 * Decoded auth/refresh reply, whose tokens field must hold a TokenPair object.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class RefreshResponse(val tokens: TokenPair)
