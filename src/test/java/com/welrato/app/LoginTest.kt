/*
 * Drives LoginActivity's phone and email tabs against the back end. A malformed account is refused
 * locally, and a valid one gets a code the back end records. A wrong code is refused by the
 * server, and the right code with the agreement ticked starts MainActivity. After success the
 * stored token and saved user are checked against the back end's record of that account. The phone
 * test also captures OkHttp's java.util.logging output and checks that no token appears in it.
 */
package com.welrato.app

import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.welrato.app.http.model.TokenManager
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.my.model.UserManager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Phone-code and email-code login on LoginActivity against the back-end stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    @Test
    fun phoneCodeLogin() {
        // A concurrent queue, because log records may be published from OkHttp's threads rather
        // than the test thread.
        val logged = ConcurrentLinkedQueue<String>()
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val logHandler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(logHandler)
        // The toast is read at once, so this number is expected to be refused without any request,
        // and the back end then holds no code for it.
        type(R.id.etAccount, "12812345678")
        click(R.id.tvSendCode)
        assertEquals(login.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast())
        assertNull(AppHost.backend.lastCode("12812345678"))

        val phone = "13812345678"
        type(R.id.etAccount, phone)
        click(R.id.tvSendCode)
        // The sent toast appears only after the request returns, so the looper is stepped until it
        // shows.
        AppHost.runUntil { ShadowToast.getTextOfLatestToast().takeIf { it == login.getString(R.string.verification_code_sent) } }
        assertFalse(login.findViewById<TextView>(R.id.tvSendCode).isEnabled) // the countdown runs
        // The back end keeps the last code it sent for each account, so the test reads it here
        // instead of from an SMS.
        val code = AppHost.backend.lastCode(phone)

        type(R.id.etVerificationCode, code)
        click(R.id.btnLogin)
        // The agreement box is still unchecked, so even the right code is refused locally.
        assertEquals(login.getString(R.string.agree_terms), ShadowToast.getTextOfLatestToast())

        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        // Picks a six-digit code that is sure to differ from the real one.
        type(R.id.etVerificationCode, if (code == "000000") "111111" else "000000")
        click(R.id.btnLogin)
        // 验证码错误 (wrong code) comes back from the server.
        AppHost.runUntil { ShadowToast.getTextOfLatestToast().takeIf { it == "验证码错误" } }

        type(R.id.etVerificationCode, code)
        click(R.id.btnLogin)
        assertEquals(MainActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        // getValidToken must return a token here, or the !! fails the test.
        val tokens = TokenManager(app).getValidToken()!!
        // The saved user's dplID looks up the back end's record, whose phone must be the number
        // typed.
        assertEquals(phone, AppHost.backend.user(UserManager.getUser(app)!!.dplID)["phone"])
        // Removed before the assertion, so a failure leaves no handler on the shared logger.
        okHttpLog.removeHandler(logHandler)
        // Neither the access token nor the refresh token may appear in any logged message.
        assertTrue(logged.none { tokens.accessToken in it || tokens.refreshToken in it })
    }

    @Test
    fun emailCodeLogin() {
        // Switches to the email tab, after which the same etAccount field takes an email.
        click(R.id.tvEmailLogin)
        type(R.id.etAccount, "not-an-email")
        click(R.id.tvSendCode)
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast())

        val email = "reader@mail.example"
        type(R.id.etAccount, email)
        click(R.id.tvSendCode)
        // Waits on the back end rather than on a toast, because the code is there once the send
        // request has been handled.
        val code = AppHost.runUntil { AppHost.backend.lastCode(email) }
        login.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        type(R.id.etVerificationCode, if (code == "000000") "111111" else "000000")
        click(R.id.btnLogin)
        // 登录失败 (login failed) is this tab's answer to a wrong code, and no token is stored.
        AppHost.runUntil { ShadowToast.getTextOfLatestToast().takeIf { it == "登录失败" } }
        assertNull(TokenManager(app).getValidToken())

        type(R.id.etVerificationCode, code)
        click(R.id.btnLogin)

        assertEquals(MainActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        assertNotNull(TokenManager(app).getValidToken())
        assertEquals(email, AppHost.backend.user(UserManager.getUser(app)!!.dplID)["email"])
    }

    /**
     * Sets the text directly, without key events.
     */
    private fun type(id: Int, text: String) = login.findViewById<EditText>(id).setText(text)

    private fun click(id: Int) {
        login.findViewById<TextView>(id).performClick()
    }
}
