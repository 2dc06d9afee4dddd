/*
 * Declares the Retrofit suspend calls for registering, logging in, refreshing tokens, and listing,
 * connecting and disconnecting VPN servers. Auth calls send only a JSON body, vpn calls also take
 * an Authorization header, and each returns a raw Response so callers check the status themselves.
 */
package com.calsazo.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface CalsaZoApi {
    @POST("auth/register")
    suspend fun register(@Body body: CredentialsRequest): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(@Body body: CredentialsRequest): Response<AuthResponse>

    @POST("auth/refresh")
    suspend fun refresh(@Body body: RefreshRequest): Response<RefreshResponse>

    /**
     * Retrofit sends bearer exactly as given, so callers must include any scheme prefix.
     */
    @GET("vpn/servers")
    suspend fun servers(@Header("Authorization") bearer: String): Response<ServersResponse>

    @POST("vpn/connect")
    suspend fun connect(
        @Header("Authorization") bearer: String,
        @Body body: ConnectRequest,
    ): Response<ConnectResponse>

    @POST("vpn/disconnect")
    suspend fun disconnect(
        @Header("Authorization") bearer: String,
        @Body body: DisconnectRequest,
    ): Response<Unit>
}
