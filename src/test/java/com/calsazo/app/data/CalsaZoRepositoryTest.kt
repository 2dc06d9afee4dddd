/*
 * Checks that the device key pair is made once and kept across repository instances on the same
 * preferences. Also checks that apiError leaves the message null for HTML, for JSON without an
 * error key and for a missing body.
 */
package com.calsazo.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CalsaZoRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun deviceKeyPairIsMadeOnceAndKept() {
        val store = SecureStore(app)
        val repo = CalsaZoRepository(store)
        val key = repo.ensureDeviceKeys()
        assertEquals(key, repo.ensureDeviceKeys())
        assertEquals(key, CalsaZoRepository(SecureStore(app)).ensureDeviceKeys())

        // Dropping only the private key makes the next call create a new pair and store its public
        // half.
        store.privateKey = null
        val renewed = repo.ensureDeviceKeys()
        assertNotEquals(key, renewed)
        assertEquals(renewed, store.publicKey)
    }

    @Test
    fun anErrorBodyWithoutAnErrorKeyGivesNoMessage() {
        assertNull(apiError(502, "<html>Bad gateway</html>").message)
        assertNull(apiError(500, """{"detail":"x"}""").message)
        assertNull(apiError(500, null).message)
    }
}
