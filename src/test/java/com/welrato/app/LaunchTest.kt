/*
 * Checks where SplashActivity sends the user on a Wi-Fi network: to LoginActivity without a stored
 * token, and to MainActivity with a token issued by the back end. Each test launches the splash,
 * takes the intent it starts through AppHost.nextStartedActivity, and builds the next activity
 * from that intent to check its first screen.
 */
package com.welrato.app

import android.net.NetworkCapabilities
import android.text.InputType
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.log.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher's SplashActivity leads to MainActivity with a session, else to a login. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
        // Wi-Fi rather than cellular, because on a cellular network the splash leads to one-key
        // login instead.
        AppHost.setTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @Test
    fun withoutTokenOnWifiTheLoginPhoneTabShows() {
        val next = launch()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        // Built from the splash's intent, so any extras it carries reach the activity.
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val account = login.findViewById<EditText>(R.id.etAccount)
        // The phone tab is expected by default: a phone hint, the phone input type, and the
        // selected tab color on tvPhoneLogin.
        assertEquals(login.getString(R.string.input_phone_hint), account.hint.toString())
        assertEquals(InputType.TYPE_CLASS_PHONE, account.inputType)
        assertEquals(
            ContextCompat.getColor(login, R.color.login_tab_selected),
            login.findViewById<TextView>(R.id.tvPhoneLogin).currentTextColor
        )
    }

    @Test
    fun withValidTokenMainActivityShowsFourTabs() {
        val backend = AppHost.backend
        // The access token is signed by the back end for DPL00000001, with 3600 as its lifetime
        // argument; the refresh token is a plain string.
        TokenManager(app).saveToken(TokenResponse(backend.issueAccessToken("DPL00000001", 3600), "refresh", "bearer", 0L))

        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val tabs = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        // The four tab ids are expected in exactly this order.
        assertEquals(
            listOf(R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications, R.id.navigation_new_page),
            (0 until tabs.size()).map { tabs.getItem(it).itemId }
        )
    }

    /**
     * setup runs the splash through create, start and resume, then nextStartedActivity steps the
     * looper until an activity is started, so a delayed start is still caught.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().let { AppHost.nextStartedActivity() }
}
