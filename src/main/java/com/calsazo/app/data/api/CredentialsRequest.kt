/*
 * Serializable request body pairing an email with a password; both are plain, non-null strings.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class CredentialsRequest(val email: String, val password: String)
