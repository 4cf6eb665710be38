/*
 * Robolectric tests that drive the account screen against the back-end stub reached through
 * AppHost. Each test signs in its own phone number, so users from different tests never share
 * state. Checks cover three places after each action: the row text on screen, the user record held
 * by the stub and the User kept by UserManager. Waits use runUntil with a block that returns null
 * until its condition holds.
 */
package com.welrato.app

import android.app.Activity
import android.content.Intent
import android.net.NetworkCapabilities
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import backend.BackendStub
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welrato.app.AppHost.runUntil
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.WeChatLoginRequest
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.AccountAndSecurityActivity
import com.welrato.app.ui.my.ChangeEmailActivity
import com.welrato.app.ui.my.model.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The account screen changes the account row by row, and the back end holds each change. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * The test application, which is the same context that UserManager and TokenManager read from
     * in the assertions.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val backend = AppHost.backend

    @Before
    fun setUp() {
        // Runs before each test: points the app at the stub and puts it on a Wi-Fi transport.
        AppHost.pointAppAtBackend()
        AppHost.setTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @Test
    fun myTabAvatarOpensTheAccountRowsAndBackCloses() {
        val dplID = AppHost.signIn("13913000001")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.navigation_new_page
        runUntil { main.findViewById<ImageView>(R.id.iconImage) }.performClick()
        val account = Robolectric.buildActivity(AccountAndSecurityActivity::class.java, AppHost.nextStartedActivity()).setup().get()

        assertEquals(dplID, account.value(R.string.title_user_id))
        // The titles must appear in the same seven-row order that showRows builds.
        assertEquals(
            listOf(R.string.title_avatar, R.string.title_username, R.string.title_user_id, R.string.title_phone,
                R.string.title_email, R.string.title_wechat, R.string.title_account_delete).map(account::getString),
            account.rows().map { it.findViewById<TextView>(R.id.titleText).text.toString() }
        )
        assertEquals(backend.user(dplID)!!["username"], account.value(R.string.title_username))
        // The number used to sign in is expected as the bound phone.
        assertEquals("13913000001", account.value(R.string.title_phone))
        assertEquals(account.getString(R.string.not_bound), account.value(R.string.title_email))
        assertEquals(account.getString(R.string.not_bound), account.value(R.string.title_wechat))

        // The user ID row does nothing.
        account.row(R.string.title_user_id).performClick()
        settle()
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(shadowOf(app).nextStartedActivity)

        account.findViewById<ImageView>(R.id.backButton).performClick()
        assertTrue(account.isFinishing)
    }

    @Test
    fun avatarAndUsernameChangesShowAndAreHeld() {
        val dplID = AppHost.signIn("13913000002")
        val account = open()

        account.row(R.string.title_avatar).performClick()
        val picker = ShadowDialog.getLatestDialog()
        val avatars = picker.findViewById<RecyclerView>(R.id.avatarRecyclerView)
        // Waiting for the fourth child ensures the avatar list has loaded.
        runUntil { avatars.getChildAt(3) }
        avatars.getChildAt(1).performClick()
        val avatar2 = backend.baseUrl() + "avatars/2.png"
        runUntil { avatar2.takeIf { backend.user(dplID)!!["avatarUrl"] == it && UserManager.getUser(app)!!.avatarUrl == it } }
        assertFalse(picker.isShowing)

        account.row(R.string.title_username).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.usernameEditText).setText("x".repeat(21))
        edit.findViewById<Button>(R.id.btn_confirm).performClick()
        // Twenty-one characters are rejected by the back end, its message is toasted, and the
        // dialog stays open.
        runUntil { ShadowToast.getTextOfLatestToast() }.let { assertEquals("用户名长度需为1-20个字符", it) }
        assertTrue(edit.isShowing)
        // Surrounding spaces test the trim: " 小美 " must be saved as "小美".
        edit.findViewById<EditText>(R.id.usernameEditText).setText(" 小美 ")
        edit.findViewById<Button>(R.id.btn_confirm).performClick()
        account.awaitValue(R.string.title_username, "小美")
        assertEquals("小美", backend.user(dplID)!!["username"])
        assertEquals("小美", UserManager.getUser(app)!!.username)
        assertFalse(edit.isShowing)
    }

    @Test
    fun phoneBindNeedsAValidNumberAndItsCode() {
        val dplID = AppHost.signIn("13913000003")
        val account = open()
        account.row(R.string.title_phone).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val phone = dialog.findViewById<EditText>(R.id.phoneEditText)
        val code = dialog.findViewById<EditText>(R.id.verificationCodeEditText)

        phone.setText("1391300004")
        dialog.findViewById<TextView>(R.id.sendCodeButton).performClick()
        assertEquals(account.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast())
        assertNull(backend.lastCode("1391300004"))

        phone.setText("13913000004")
        dialog.findViewById<TextView>(R.id.sendCodeButton).performClick()
        val sent = runUntil { backend.lastCode("13913000004") }
        // Picks a code that always differs from the one sent: 111111 when 000000 was sent, 000000
        // otherwise.
        code.setText(if (sent == "000000") "111111" else "000000")
        dialog.findViewById<Button>(R.id.bindButton).performClick()
        runUntil { ShadowToast.getTextOfLatestToast().takeIf { it == "验证码错误" } }
        assertEquals("13913000003", backend.user(dplID)!!["phone"])

        code.setText(sent)
        dialog.findViewById<Button>(R.id.bindButton).performClick()
        account.awaitValue(R.string.title_phone, "13913000004")
        assertEquals("13913000004", backend.user(dplID)!!["phone"])
        assertFalse(dialog.isShowing)
    }

    @Test
    fun emailChangeReturnsOkAndTheRowsReload() {
        val dplID = AppHost.signIn("13913000005")
        val account = open()
        account.row(R.string.title_email).performClick()
        val started = shadowOf(account).nextStartedActivityForResult.intent
        assertEquals(ChangeEmailActivity::class.java.name, started.component!!.className)

        val change = Robolectric.buildActivity(ChangeEmailActivity::class.java, started).setup().get()
        change.findViewById<EditText>(R.id.emailEditText).setText("mei@example.com")
        change.findViewById<TextView>(R.id.sendVerificationCodeButton).performClick()
        change.findViewById<EditText>(R.id.EmailCodeEditText).setText(runUntil { backend.lastCode("mei@example.com") })
        change.findViewById<Button>(R.id.registerButton).performClick()
        runUntil { change.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        assertEquals("mei@example.com", backend.user(dplID)!!["email"])

        assertEquals(account.getString(R.string.not_bound), account.value(R.string.title_email))
        // Delivering RESULT_OK fires the launcher callback, which reloads the profile.
        shadowOf(account).receiveResult(started, Activity.RESULT_OK, null)
        account.awaitValue(R.string.title_email, "mei@example.com")
    }

    @Test
    fun boundWeChatUnbindsOnlyAfterConfirming() {
        val dplID = AppHost.signIn("13913000006")
        // Maps this code to an openid in the stub, so bindWeChat succeeds and the stored wxCode
        // can be compared.
        BackendStub.WECHAT_CODES["code-13913000006"] = "openid-13913000006"
        runBlocking { RetrofitClient.getApiService(app).bindWeChat(WeChatLoginRequest("code-13913000006")) }
        val account = open()
        assertEquals(account.getString(R.string.bound), account.value(R.string.title_wechat))

        account.row(R.string.title_wechat).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals("openid-13913000006", backend.user(dplID)!!["wxCode"])

        account.row(R.string.title_wechat).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        account.awaitValue(R.string.title_wechat, account.getString(R.string.not_bound))
        assertNull(backend.user(dplID)!!["wxCode"])
    }

    @Test
    fun deletingTheAccountClearsTheSessionAndRestartsAtSplash() {
        val dplID = AppHost.signIn("13913000007")
        val account = open()
        account.row(R.string.title_account_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel).performClick()
        settle()
        assertTrue(backend.user(dplID) != null)

        account.row(R.string.title_account_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm).performClick()
        val next = AppHost.nextStartedActivity()
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(account.isFinishing)
        assertNull(backend.user(dplID))
        assertNull(UserManager.getUser(app))
        assertFalse(TokenManager(app).isLoggedIn())
    }

    /** Lets a wrongly started call reach the back end and the screen (about 20 looper steps). */
    private fun settle() = repeat(20) { runUntil { Unit } }

    private fun open() = Robolectric.buildActivity(AccountAndSecurityActivity::class.java).setup().get()

    /**
     * Waits until all seven rows are laid out, which relies on the RecyclerView showing every row
     * at once.
     */
    private fun Activity.rows(): List<View> = runUntil {
        findViewById<RecyclerView>(R.id.accountRecyclerView).children.toList().takeIf { it.size == 7 }
    }

    /**
     * Returns the first row with a matching title and throws if no row has it.
     */
    private fun Activity.row(title: Int): View =
        rows().first { it.findViewById<TextView>(R.id.titleText).text == getString(title) }

    private fun Activity.value(title: Int) = row(title).findViewById<TextView>(R.id.valueText).text.toString()

    /**
     * Polls until the row's value equals expected, covering the reload that follows each change.
     */
    private fun Activity.awaitValue(title: Int, expected: String) = runUntil { value(title).takeIf { it == expected } }
}
