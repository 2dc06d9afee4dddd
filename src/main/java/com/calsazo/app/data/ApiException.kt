package com.calsazo.app.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import retrofit2.Response

/** A non-2xx answer of the API; the message is the server's `error` text, null without one. */
class ApiException(val code: Int, message: String?) : Exception(message)

/** The body of a successful [response]; anything else throws its [ApiException]. */
fun <T> bodyOrThrow(response: Response<T>): T {
    if (!response.isSuccessful) throw apiError(response.code(), response.errorBody()?.string())
    return response.body() ?: throw apiError(response.code(), null)
}

/** Reads the `error` key of an error [body]; a body that is not such JSON gives no message. */
fun apiError(code: Int, body: String?) = ApiException(
    code,
    runCatching { Json.parseToJsonElement(body!!).jsonObject["error"]!!.jsonPrimitive.content }.getOrNull(),
)
