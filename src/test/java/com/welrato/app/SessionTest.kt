package com.welrato.app

import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.ui.log.LoginActivity
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MainActivity restores an expired session with the refresh token, or asks for a login. */
@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val tokens = TokenManager(app)

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
    }

    @Test
    fun expiredAccessTokenIsRefreshedAndMainActivityStays() {
        val dplID = AppHost.signIn("13700000001")
        val expired = AppHost.backend.issueAccessToken(dplID, -60)
        tokens.saveToken(TokenResponse(expired, tokens.getRefreshToken()!!, "bearer", 0L))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val renewed = AppHost.runUntil { tokens.getValidToken() }
        assertNotEquals(expired, renewed.accessToken)
        assertFalse(main.isFinishing)
    }

    @Test
    fun withoutRefreshTokenTheUserLandsOnLogin() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun a401IsRetriedAfterARefresh() {
        val dplID = AppHost.signIn("13700000002")
        // Valid in the app's eyes (its exp lies ahead) but refused by the back end: a bad signature.
        val refused = AppHost.backend.issueAccessToken(dplID, 3600).dropLast(4) + "AAAA"
        tokens.saveToken(TokenResponse(refused, tokens.getRefreshToken()!!, "bearer", 0L))

        val profile = runBlocking { RetrofitClient.getApiService(app).getUserProfileFull() }
        assertEquals(dplID, profile.body()!!.data!!.dplID)
        assertNotEquals(refused, tokens.getValidToken()!!.accessToken)

        tokens.clearToken()
        assertNull(runBlocking { RetrofitClient.getApiService(app).getUserProfileFull() }.body())
    }

    @Test
    fun aRefreshWaitingOnOneThatFailsFailsToo() {
        AppHost.signIn("13700000003")
        val results = runBlocking { List(2) { async { tokens.refreshAccessToken("spent") } }.awaitAll() }
        assertEquals(listOf(false, false), results)
        assertNull(tokens.getValidToken())
    }
}
