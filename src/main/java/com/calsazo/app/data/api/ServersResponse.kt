/*
 * Wraps the JSON object whose servers array decodes into ServerDto entries.
 */
package com.calsazo.app.data.api

import kotlinx.serialization.Serializable

@Serializable
data class ServersResponse(val servers: List<ServerDto>)
