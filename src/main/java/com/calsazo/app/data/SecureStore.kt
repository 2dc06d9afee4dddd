package com.calsazo.app.data

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The session tokens and the device key pair, in the app's private SharedPreferences. Each value
 * is stored under its property's name.
 */
class SecureStore(context: Context) {

    private val prefs = context.getSharedPreferences("calsazo", Context.MODE_PRIVATE)

    var accessToken by Pref
    var refreshToken by Pref
    var privateKey by Pref
    var publicKey by Pref

    val isLoggedIn: Boolean get() = accessToken != null

    /** Drops the tokens only: the device keeps its key pair, so the server knows it again. */
    fun clearSession() = prefs.edit().remove("accessToken").remove("refreshToken").apply()

    private object Pref : ReadWriteProperty<SecureStore, String?> {
        override fun getValue(thisRef: SecureStore, property: KProperty<*>): String? =
            thisRef.prefs.getString(property.name, null)

        override fun setValue(thisRef: SecureStore, property: KProperty<*>, value: String?) =
            thisRef.prefs.edit().putString(property.name, value).apply()
    }
}
