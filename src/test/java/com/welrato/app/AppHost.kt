package com.welrato.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import backend.BackendStub
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.SendSmsCodeRequest
import com.welrato.app.http.model.SmsLoginRequest
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.ui.my.model.UserManager
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * The host's part, shared by the tests and the start runner: the back-end stand-in, the app
 * pointed at it, and the main looper run until something happens.
 */
object AppHost {
    val backend: BackendStub by lazy { BackendStub.start() }

    fun pointAppAtBackend() {
        System.setProperty("welrato.baseUrl", backend.baseUrl())
        // RetrofitClient keeps its first client and context; each test has a new application.
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A session as a phone login leaves it: the user made (or found) by the back end for this
     * number, and its tokens, stored. Returns the user's dplID.
     */
    fun signIn(phone: String): String = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        val api = RetrofitClient.getApiService(app)
        api.sendSmsCode(SendSmsCodeRequest(phone))
        val data = api.smsLogin(SmsLoginRequest(phone, backend.lastCode(phone))).body()!!.data
        UserManager.saveUser(app, data.user)
        data.tokenList.run { TokenManager(app).saveToken(TokenResponse(accessToken, refreshToken, tokenType, accessTokenExp)) }
        data.user.dplID
    }

    /** Puts the device's default network on one transport (NetworkCapabilities.TRANSPORT_*). */
    fun setTransport(transport: Int) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(transport)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /** Runs the main looper (50 ms of its clock a step) until [produce] gives a value. */
    fun <T> runUntil(timeoutMs: Long = 15000, produce: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            produce()?.let { return it }
            if (System.currentTimeMillis() > end) throw AssertionError("nothing happened in $timeoutMs ms")
            Thread.sleep(10)
        }
    }

    fun nextStartedActivity(): Intent = runUntil { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
}
