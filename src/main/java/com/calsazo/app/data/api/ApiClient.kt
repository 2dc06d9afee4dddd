package com.calsazo.app.data.api

import com.calsazo.app.BuildConfig
import kotlinx.serialization.json.Json
import okhttp3.MediaType
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object ApiClient {

    /** Defaults are encoded, so ConnectRequest's platform reaches the server. */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    /** The system property `calsazo.api` points the app at another server, such as a local one. */
    fun create(): CalsaZoApi = Retrofit.Builder()
        .baseUrl(System.getProperty("calsazo.api", BuildConfig.API_BASE_URL))
        .addConverterFactory(json.asConverterFactory(MediaType.get("application/json")))
        .build()
        .create(CalsaZoApi::class.java)
}
