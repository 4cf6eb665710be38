package com.welrato.app

import android.app.Activity
import android.content.Intent
import android.net.NetworkCapabilities
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.welrato.app.Utils.LanguageUtils
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.FeedbackRequest
import com.welrato.app.http.model.TokenManager
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.PolicyActivity
import com.welrato.app.ui.my.WebViewActivity
import com.welrato.app.ui.my.model.UserManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

/** The pages, the Feedback, Products and My tabs against the back end. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend get() = AppHost.backend

    @Before
    fun setUp() {
        AppHost.pointAppAtBackend()
        AppHost.setTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    @Test
    fun agreementAndPolicyPagesOpenInWebView() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val agreement = login.findViewById<TextView>(R.id.tvAgreementText)
        (agreement.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(agreement) }
        assertEquals("《用户协议》" to "http://pages.appsite.example/html/userAgreement.html", page(AppHost.nextStartedActivity()))

        AppHost.signIn("13800000041")
        val my = openTab(R.id.navigation_new_page)
        tapRow(my, "隐私与个人信息")
        tapRow(my, "个人信息收集清单")
        assertEquals("个人信息收集清单" to "http://pages.vendor.example/html/infoList.html", page(AppHost.nextStartedActivity()))

        tapRow(my, "版本与政策")
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, AppHost.nextStartedActivity()).setup().get()
        row(policy.findViewById(R.id.policyRecyclerView), "隐私政策").performClick()
        assertEquals("隐私政策" to "http://pages.shop.example/html/privacyPolicy.html", page(AppHost.nextStartedActivity()))
    }

    @Test
    fun feedbackSubmittedShowsSuccessAndThreePagesOfAccepted() {
        AppHost.signIn("13800000042")
        runBlocking {
            val api = RetrofitClient.getApiService(app)
            for (i in 1..6) api.submitFeedback(FeedbackRequest("Feedback number $i", "其他"))
        }
        val tab = openTab(R.id.navigation_dashboard)
        tab.findViewById<RadioButton>(R.id.radioProduct).performClick()
        tab.findViewById<EditText>(R.id.feedbackEditText).setText("Feedback number 7")
        tab.findViewById<Button>(R.id.submitButton).performClick()

        AppHost.runUntil { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.feedback_submit_success) } }
        assertEquals(7, backend.feedbackCount())
        AppHost.runUntil { tab.findViewById<TextView>(R.id.tabLatest).text.takeIf { it == "已采纳反馈（7）" } }
        assertEquals("", tab.findViewById<EditText>(R.id.feedbackEditText).text.toString())
        assertEquals(listOf("Feedback number 1", "Feedback number 2", "Feedback number 3"), feedbackShown(tab))

        val pages = tab.findViewById<LinearLayout>(R.id.paginationLayout)
        assertEquals(listOf("1", "2", "3"), (0 until pages.childCount).mapNotNull { (pages.getChildAt(it) as? TextView)?.text?.toString() })
        row(pages, "2").performClick()
        AppHost.runUntil { feedbackShown(tab).takeIf { it.first() == "Feedback number 4" } }
        assertEquals(listOf("Feedback number 4", "Feedback number 5", "Feedback number 6"), feedbackShown(tab))
        row(pages, "3").performClick()
        AppHost.runUntil { feedbackShown(tab).takeIf { it == listOf("Feedback number 7") } }
        val list = tab.findViewById<RecyclerView>(R.id.acceptedFeedbackRecyclerView)
        assertEquals("产品问题", list.getChildAt(0).findViewById<TextView>(R.id.feedbackTypeText).text.toString())
    }

    @Test
    fun feedbackWithoutTypeOrUnderFiveCharactersIsRefusedBeforeAnyRequest() {
        AppHost.signIn("13800000043")
        val tab = openTab(R.id.navigation_dashboard)
        val before = backend.feedbackCount()
        val text = tab.findViewById<EditText>(R.id.feedbackEditText)
        val submit = tab.findViewById<Button>(R.id.submitButton)

        text.setText("Long enough")
        submit.performClick()
        assertEquals(app.getString(R.string.please_select_option), ShadowToast.getTextOfLatestToast())

        tab.findViewById<RadioButton>(R.id.radioApp).performClick()
        text.setText("  abcd  ")
        submit.performClick()
        assertEquals("反馈内容不能少于5个字符", ShadowToast.getTextOfLatestToast())

        TokenManager(app).clearToken()
        text.setText("Long enough")
        submit.performClick()
        assertEquals(app.getString(R.string.please_login_first), ShadowToast.getTextOfLatestToast())
        AppHost.runUntil { true }
        assertEquals(before, backend.feedbackCount())
    }

    @Test
    fun productsTabListsCategoriesAndTheChosenStylesInTheAppLanguage() {
        AppHost.signIn("13800000044")
        val tab = openTab(R.id.navigation_notifications)
        val categories = tab.findViewById<RecyclerView>(R.id.categoryRecyclerView)
        val styles = tab.findViewById<RecyclerView>(R.id.productRecyclerView)
        AppHost.runUntil { texts(categories).takeIf { it.size == 3 } }
        assertEquals(listOf("智能灯具", "智能插座", "传感器"), texts(categories))
        assertEquals(listOf("床头氛围灯", "吸顶灯", "彩光灯带"), AppHost.runUntil { texts(styles).takeIf { it.size == 3 } })

        row(categories, "智能插座").performClick()
        assertEquals(listOf("迷你插座", "计量插座"), AppHost.runUntil { texts(styles).takeIf { it.size == 2 } })

        LanguageUtils.switchLanguage(app, "en")
        tab.findViewById<SmartRefreshLayout>(R.id.swipeRefreshLayout).autoRefresh()
        assertEquals(listOf("Smart Lights", "Smart Plugs", "Sensors"), AppHost.runUntil { texts(categories).takeIf { "Sensors" in it } })
        assertEquals(listOf("Bedside Mood Light", "Ceiling Light", "RGB Light Strip"), AppHost.runUntil { texts(styles).takeIf { "Ceiling Light" in it } })
    }

    @Test
    fun myTabShowsTheBackEndProfileAndLogoutClearsTheSession() {
        val id = AppHost.signIn("13800000045")
        UserManager.saveUser(app, UserManager.getUser(app)!!.copy(username = "stale name"))
        val main = main()
        val tab = openTab(R.id.navigation_new_page, main)
        val name = backend.user(id)!!["username"]
        AppHost.runUntil { tab.findViewById<TextView>(R.id.firstLineText).text.takeIf { it == name } }
        assertEquals(id, tab.findViewById<TextView>(R.id.secondLineText).text.toString())
        assertEquals(name, UserManager.getUser(app)!!.username)

        tapRow(tab, "退出登录")
        tapRow(tab, "确认退出")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_cancel).performClick()
        assertEquals(id, UserManager.getUser(app)!!.dplID)
        tapRow(tab, "确认退出")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btn_confirm).performClick()
        assertNull(UserManager.getUser(app))
        assertNull(TokenManager(app).getRefreshToken())
        assertEquals(SplashActivity::class.java.name, AppHost.nextStartedActivity().component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun choosingEnglishRestartsTheAppInEnglish() {
        AppHost.signIn("13800000046")
        val tab = openTab(R.id.navigation_new_page)
        tapRow(tab, "语言")
        tapRow(tab, "英语")
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast())

        val restart = AppHost.nextStartedActivity()
        assertEquals(SplashActivity::class.java.name, restart.component!!.className)
        Robolectric.buildActivity(SplashActivity::class.java, restart).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, AppHost.nextStartedActivity()).setup().get()
        val menu = main.findViewById<BottomNavigationView>(R.id.nav_view).menu
        assertEquals(listOf("Home", "Feedback", "Products", "Me"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        val my = openTab(R.id.navigation_new_page, main)
        AppHost.runUntil { my.find("Language") }
    }

    private fun main(): Activity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    private fun openTab(item: Int, main: Activity = main()): View {
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = item
        return AppHost.runUntil { main.findViewById<View>(R.id.nav_host_fragment_activity_main) }
    }

    /** Taps a row of the My tab's settings list: a group opens or closes, a child acts. */
    private fun tapRow(tab: View, text: String) {
        val list = tab.findViewById<ExpandableListView>(R.id.expandableListView)
        val row = row(list, text)
        val position = list.getPositionForView(row)
        if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(position)) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position))
        } else {
            row.performClick()
        }
        AppHost.runUntil { true }
    }

    private fun page(intent: Intent): Pair<String, String?> {
        assertEquals(WebViewActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        return web.findViewById<TextView>(R.id.toolbarTitle).text.toString() to
            shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
    }

    private fun feedbackShown(tab: View) =
        tab.findViewById<RecyclerView>(R.id.acceptedFeedbackRecyclerView).let { list ->
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.feedbackText).text.toString() }
        }

    private fun texts(list: RecyclerView): List<String> = (0 until list.childCount).map { list.getChildAt(it) }
        .mapNotNull { v -> (v as? TextView ?: v.findViewById<TextView>(R.id.productName))?.text?.toString() }

    /** The list's row that shows [text], once it shows. */
    private fun row(list: ViewGroup, text: String): View =
        AppHost.runUntil { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { it.find(text) != null } }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }
}
