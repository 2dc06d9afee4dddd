/*
 * Each test builds the view model directly on the Robolectric application after pointing
 * calsazo.api at a fresh ApiServer, then polls its state flow with await. Session and tunnel live
 * outside the view model, in SecureStore's preferences and GoBackend's static running map, so a
 * second view model on the same application sees both.
 */
package com.calsazo.app.ui

import com.calsazo.app.data.CalsaZoRepository
import com.calsazo.app.data.SecureStore
import com.calsazo.stub.ApiServer
import com.wireguard.android.backend.GoBackend
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The jobs through CalsaZoViewModel as the app makes it, against the API stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class CalsaZoViewModelTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: ApiServer

    @Before
    fun startServer() {
        server = ApiServer()
        System.setProperty("calsazo.api", server.url)
    }

    @After
    fun stopServer() = server.stop()

    /** viewModelScope's results reach the state through the main looper, so it runs while waiting. */
    private fun await(done: () -> Boolean) {
        // Polls every 10 ms for up to ten seconds, so a result that never comes fails with Timed
        // out instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    private fun CalsaZoViewModel.awaitServers() = await { state.value.servers.isNotEmpty() && !state.value.loading }

    @Test
    fun registerLogOutAndLogInAgain() {
        val vm = CalsaZoViewModel(app)
        assertEquals(Screen.LOGIN, vm.state.value.screen)
        // Registering with spaces around the email and later logging in without them succeeds, so
        // the address is trimmed before it reaches the server.
        vm.register(" user@example.org ", "secret")
        vm.awaitServers()
        assertEquals(Screen.SERVERS, vm.state.value.screen)

        vm.logout()
        assertEquals(Screen.LOGIN, vm.state.value.screen)
        // The screen changes at once but the stored session is cleared later, so this waits for
        // it.
        await { !SecureStore(app).isLoggedIn }

        vm.login("user@example.org", "wrong")
        await { vm.state.value.error != null }
        assertEquals("E-posta veya şifre hatalı", vm.state.value.error)
        assertEquals(Screen.LOGIN, vm.state.value.screen)

        vm.login("user@example.org", "secret")
        vm.awaitServers()
        assertEquals(3, vm.state.value.servers.size)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndAFailedRefreshClearsTheSession() {
        // With a zero lifetime the stub's expiry equals the issue time, so the first server load
        // gets 401 and must refresh; 60 seconds keeps the new token valid.
        server.tokenLifetimeMillis = 0
        runBlocking { CalsaZoRepository(SecureStore(app)).register("user@example.org", "secret").getOrThrow() }
        server.tokenLifetimeMillis = 60_000
        val vm = CalsaZoViewModel(app)
        assertEquals(Screen.SERVERS, vm.state.value.screen)
        vm.awaitServers()
        assertNull(vm.state.value.error)

        // Tokens the stub never issued fail both the load and the refresh, which must end in an
        // error and no stored session.
        SecureStore(app).apply {
            accessToken = "unknown"
            refreshToken = "unknown"
        }
        vm.loadServers()
        await { vm.state.value.error != null }
        assertFalse(SecureStore(app).isLoggedIn)
    }

    @Test
    fun connectBringsTheTunnelUpAtTheServersAddressAndDisconnectOrLogoutReleasesIt() {
        val vm = CalsaZoViewModel(app)
        vm.register("user@example.org", "secret")
        vm.awaitServers()
        val chosen = vm.state.value.servers.first()
        vm.selectServer(chosen)
        assertEquals(Screen.HOME, vm.state.value.screen)

        vm.connect()
        await { vm.state.value.conn == ConnState.CONNECTED }
        val key = SecureStore(app).publicKey
        val tunnel = GoBackend.running.getValue("calsazo")
        // synchronized(server) takes the lock the stub's handler holds, so peers is read between
        // requests; the key must map to the chosen server and the tunnel's one address.
        assertEquals(chosen.id to tunnel.iface.addresses.single(), synchronized(server) { server.peers[key] })
        assertEquals(ConnState.CONNECTED, CalsaZoViewModel(app).state.value.conn)

        vm.disconnect()
        await { vm.state.value.conn == ConnState.DISCONNECTED && synchronized(server) { key !in server.peers } }
        assertNull(GoBackend.running["calsazo"])
        assertNotNull(SecureStore(app).privateKey)

        vm.connect()
        await { vm.state.value.conn == ConnState.CONNECTED }
        // Logout while connected must also take the peer off the server, not only clear the
        // session.
        vm.logout()
        await { synchronized(server) { key !in server.peers } && !SecureStore(app).isLoggedIn }
    }
}
