/*
 * Checks one-key login on a cellular network. The splash hands over to OneKeyLoginActivity, which
 * shows the SIM's line-1 number masked and, with the agreement ticked, signs in with that number.
 * Without a number the tap ends in a toast and starts no activity, and the phone-login link leads
 * to LoginActivity. setSimNumber sets the number on the shadow TelephonyManager before the splash
 * is built.
 */
package com.welrato.app

import android.content.Context
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.welrato.app.http.model.TokenManager
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.log.OneKeyLoginActivity
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.model.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** On a cellular network the splash leads to one-key login with the SIM's number. */
@RunWith(RobolectricTestRunner::class)
class OneKeyLoginTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
        // A cellular network sends the splash to one-key login rather than to LoginActivity.
        AppHost.setTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    @Test
    fun oneKeyLoginWithTheSimNumber() {
        setSimNumber("13912345678")
        val screen = openFromSplash()
        // ifEmpty maps the still-blank text to null, so runUntil keeps waiting; 13912345678 is
        // expected as 139****5678, with the first three and last four digits kept.
        assertEquals("139****5678", AppHost.runUntil { screen.findViewById<TextView>(R.id.tv_message).text.toString().ifEmpty { null } })

        screen.findViewById<Button>(R.id.btnLogin).performClick()
        // Without the agreement no request is made, and the terms toast shows at once.
        assertEquals(screen.getString(R.string.agree_terms), ShadowToast.getTextOfLatestToast())

        screen.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        screen.findViewById<Button>(R.id.btnLogin).performClick()
        assertEquals(MainActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        assertNotNull(TokenManager(app).getValidToken())
        // The back end's record for the saved user must carry the SIM number that one-key login
        // sent.
        assertEquals("13912345678", AppHost.backend.user(UserManager.getUser(app)!!.dplID)["phone"])
    }

    @Test
    fun withoutSimNumberTheErrorShowsAndOtherWayLeadsToLogin() {
        // null clears the line-1 number, so no SIM number is available.
        setSimNumber(null)
        val screen = openFromSplash()
        screen.findViewById<CheckBox>(R.id.cbAgreement).isChecked = true
        screen.findViewById<Button>(R.id.btnLogin).performClick()
        assertEquals("no SIM number", AppHost.runUntil { ShadowToast.getTextOfLatestToast() })
        // Read directly, without waiting: by the time the toast showed, no activity had been
        // started.
        assertNull(shadowOf(app).nextStartedActivity)

        screen.findViewById<TextView>(R.id.tvPhoneLogin).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
    }

    private fun openFromSplash(): OneKeyLoginActivity {
        // The splash's controller is not kept; only the intent it starts is used.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val next = AppHost.nextStartedActivity()
        assertEquals(OneKeyLoginActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(OneKeyLoginActivity::class.java, next).setup().get()
    }

    private fun setSimNumber(number: String?) {
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setLine1Number(number)
    }
}
