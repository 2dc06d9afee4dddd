/*
 * JSON body for auth/refresh, serializing the token under the key refresh_token.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(@SerialName("refresh_token") val refreshToken: String)
