package com.calsazo.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import com.calsazo.stub.ApiServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Not a test: the README's way to start the app in its host, Robolectric, against the API
 * stand-in on loopback, printing what the first screen shows. Its name keeps it out of the test
 * run; `-Dtest=StartApp` starts it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val server = ApiServer()
        System.setProperty("calsazo.api", server.url)
        ActivityScenario.launch(MainActivity::class.java).use {
            println(compose.onRoot().printToString())
        }
        server.stop()
    }
}
