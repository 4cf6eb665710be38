package com.welrato.app

import android.content.Intent
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.welrato.app.http.model.TokenManager
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.AccountAndSecurityActivity
import com.welrato.app.ui.my.model.UserManager
import com.welrato.app.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import wechat.WeChatStub

/**
 * WeChat login and the account screen's WeChat bind. The app's IWXAPI.sendReq checks
 * WeChat's signing certificate, which no stand-in may carry, so the SDK refuses to hand the
 * request over; the shadow below only records each request the app sends (the SDK still runs and
 * refuses), and WeChat's stand-in answers it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeChatTest.RecordingWXApi::class])
class WeChatTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wechat = WeChatStub()

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
        AppHost.setTransport(NetworkCapabilities.TRANSPORT_WIFI)
        sent.clear()
    }

    @Test
    fun allowedLoginStoresTheSessionAndOpensMain() {
        val login = loginScreen()
        login.findViewById<View>(R.id.cbAgreement).performClick()
        login.findViewById<View>(R.id.ivWechatLogin).performClick()
        val answer = answer(ErrCode.ERR_OK)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()

        assertEquals(MainActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        assertTrue(entry.isFinishing)
        assertNotNull(TokenManager(app).getValidToken())
        assertEquals(wechat.openid, UserManager.getUser(app)!!.wxCode)

        // The same answer again: the back end has spent that code and refuses it.
        TokenManager(app).clearToken()
        val again = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        AppHost.runUntil { again.isFinishing.takeIf { it } }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录失败，请稍后再试"))
        assertNull(TokenManager(app).getValidToken())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun loginWaitsForTheAgreementAndACancelOrDenialCloses() {
        val login = loginScreen()
        login.findViewById<View>(R.id.ivWechatLogin).performClick()
        assertEquals(login.getString(R.string.agree_terms), ShadowToast.getTextOfLatestToast())
        assertTrue(sent.isEmpty())

        login.findViewById<View>(R.id.cbAgreement).performClick()
        for ((errCode, text) in listOf(ErrCode.ERR_USER_CANCEL to "用户取消授权", ErrCode.ERR_AUTH_DENIED to "用户拒绝授权")) {
            login.findViewById<View>(R.id.ivWechatLogin).performClick()
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer(errCode)).setup().get()
            assertEquals(text, ShadowToast.getTextOfLatestToast())
            assertTrue(entry.isFinishing)
        }
        assertNull(TokenManager(app).getValidToken())
    }

    @Test
    fun accountScreenBindsWeChat() {
        val dplID = AppHost.signIn("13800138001")
        val screen = Robolectric.buildActivity(AccountAndSecurityActivity::class.java).setup()
        wechatRow(screen.get(), R.string.not_bound).performClick()
        screen.pause()
        val answer = answer(ErrCode.ERR_OK)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        AppHost.runUntil { entry.isFinishing.takeIf { it } }
        assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast())
        assertEquals(wechat.openid, UserManager.getUser(app)!!.wxCode)

        // The same answer again: the back end has spent that code and refuses it.
        val again = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        AppHost.runUntil { again.isFinishing.takeIf { it } }
        assertEquals("微信绑定失败", ShadowToast.getTextOfLatestToast())

        screen.resume()
        wechatRow(screen.get(), R.string.bound) // unbinding: AccountTest
        assertEquals(wechat.openid, AppHost.backend.user(dplID)["wxCode"])
    }

    private fun loginScreen(): LoginActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        return Robolectric.buildActivity(LoginActivity::class.java, AppHost.nextStartedActivity()).setup().get()
    }

    /** WeChat's stand-in answers the request the app sent last; returns the intent WeChat started. */
    private fun answer(errCode: Int): Intent {
        assertEquals(1, sent.size)
        wechat.answer(app, sent.removeAt(0) as SendAuth.Req, errCode)
        return AppHost.nextStartedActivity().also { assertEquals(WXEntryActivity::class.java.name, it.component!!.className) }
    }

    private fun wechatRow(screen: AccountAndSecurityActivity, value: Int): View = AppHost.runUntil {
        val list = screen.findViewById<RecyclerView>(R.id.accountRecyclerView)
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            it.findViewById<TextView>(R.id.titleText).text == screen.getString(R.string.title_wechat) &&
                it.findViewById<TextView>(R.id.valueText).text == screen.getString(value)
        }
    }

    /** Records each request the app hands the WeChat SDK, then lets the SDK's own sendReq run. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    class RecordingWXApi {
        @RealObject
        lateinit var real: Any

        @Implementation
        fun sendReq(req: BaseReq): Boolean {
            sent += req
            return reflector(WXApi::class.java, real).sendReq(req)
        }
    }

    @ForType(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
    interface WXApi {
        @Direct
        fun sendReq(req: BaseReq): Boolean
    }

    companion object {
        val sent = mutableListOf<BaseReq>()
    }
}
