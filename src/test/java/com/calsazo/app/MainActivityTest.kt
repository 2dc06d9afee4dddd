/*
 * Drives the real activity through Compose queries, finding nodes by their Turkish labels. Each
 * test gets a fresh ApiServer and sets calsazo.api to its URL before launching, so the app talks
 * to that server. Every test has to call start, because stop closes the lateinit scenario and
 * would throw if none was launched.
 */
package com.calsazo.app

import android.app.Activity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.calsazo.app.data.CalsaZoRepository
import com.calsazo.app.data.SecureStore
import com.calsazo.stub.ApiServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A user's way through the screens, from the start, against the API stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private lateinit var server: ApiServer
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun startServer() {
        server = ApiServer()
        System.setProperty("calsazo.api", server.url)
    }

    private fun start() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After
    fun stop() {
        scenario.close()
        server.stop()
    }

    /** waitUntil doesn't run the main looper, where viewModelScope's results arrive. */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper()
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun registerConnectDisconnectChangeLocationAndLogOut() {
        start()
        compose.onNodeWithText("E-posta").performTextInput("user@example.org")
        compose.onNodeWithText("Şifre").performTextInput("secret")
        tap("Kayıt ol")
        waitFor("DE • Frankfurt")
        tap("DE • Frankfurt")
        compose.onNodeWithText("\uD83C\uDDE9\uD83C\uDDEA").assertExists()

        tap("Bağlan")
        // The user allows the VPN in Android's consent screen.
        scenario.onActivity {
            val activity = shadowOf(it)
            // Robolectric records the consent intent from VpnService.prepare instead of showing
            // it; answering it with RESULT_OK runs the launcher callback, which calls connect.
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        }
        waitFor("Bağlı")
        tap("Kes")
        waitFor("Bağlı değil")

        tap("DE • Frankfurt")
        waitFor("Lokasyon seç")
        tap("Çıkış yap")
        waitFor("Giriş yap")
    }

    @Test
    fun aStoredSessionStartsOnTheServerList() {
        // Registering through a repository on the same application stores the session before
        // launch, so the first screen must be the server list.
        runBlocking { CalsaZoRepository(SecureStore(RuntimeEnvironment.getApplication())).register("a@b.c", "pw") }
        start()
        waitFor("NL • Amsterdam")
    }

    @Test
    fun anEmptyPasswordShowsTheServersErrorUntilDismissed() {
        start()
        // With both fields empty and no account on the stub, login gets 401 and the server's own
        // error text must be shown.
        tap("Giriş yap")
        waitFor("E-posta veya şifre hatalı")
        tap("Tamam")
        // The dialog must leave once the error is cleared, with the login screen still underneath.
        compose.onNodeWithText("E-posta veya şifre hatalı").assertDoesNotExist()
        compose.onNodeWithText("Giriş yap").assertExists()
    }
}
