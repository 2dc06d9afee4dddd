/*
 * The user's id and email in the JSON shape the API sends.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class UserDto(val id: String, val email: String)
