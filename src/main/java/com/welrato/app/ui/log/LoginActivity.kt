/*
 * Runs the sign-in screen for phone or email accounts, with a WeChat authorization button
 * alongside. When a saved token is still valid, it opens MainActivity and finishes without binding
 * any views. Otherwise the phone/email tabs set isPhoneLogin, which decides the hint, the input
 * type, the validation, and the endpoint used to send a code and to log in. A successful send
 * starts a 60-second countdown that locks the send label, and onDestroy cancels that timer. A
 * successful login stores the user profile and token before opening MainActivity and finishing.
 */
package com.welrato.app.ui.log

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.welrato.app.MainActivity
import com.welrato.app.R
import com.welrato.app.base.BaseActivity
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.SendSmsCodeRequest
import com.welrato.app.http.model.SmsLoginRequest
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.http.model.User
import com.welrato.app.ui.my.WebViewActivity
import com.welrato.app.ui.my.model.UserManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The lateinit view and API fields are assigned only after the token check in onCreate. When that
 * check finds a valid token the activity finishes with them unset, so on that path nothing may
 * read them, and onDestroy touches only the nullable timer.
 */
class LoginActivity : BaseActivity() {
    /**
     * Assigned only when no valid token exists, and read only by the WeChat button listener.
     */
    private lateinit var api: IWXAPI
    private lateinit var etAccount: EditText
    private lateinit var etVerificationCode: EditText
    private lateinit var tvSendCode: TextView
    private lateinit var btnLogin: Button
    private lateinit var cbAgreement: CheckBox
    private lateinit var tvPhoneLogin: TextView
    private lateinit var tvEmailLogin: TextView
    /**
     * Read by updateLoginTypeUI, sendVerificationCode and login, so all three follow whichever tab
     * was last tapped.
     */
    private var isPhoneLogin = true // 默认手机号登录
    /**
     * Stays null until the first successful code send, and is replaced, never reused, on each
     * later send.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Runs before the token check, so the agreement text is built even when the activity is
        // about to finish.
        setupAgreementText()

        // 设置沉浸模式
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        // The light-status-bar flag makes the system draw dark icons so they stay visible over the
        // transparent bar.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // 检查是否有有效的 token
        val tokenManager = TokenManager(this@LoginActivity)
        // A non-null token skips the whole login UI, and finish removes this screen from the back
        // stack, so Back from MainActivity will not return here.
        val validToken = tokenManager.getValidToken()
        if (validToken != null) {
            Timber.tag("LoginActivity").d("Token valid, navigating to MainActivity")
            val intent = Intent(this@LoginActivity, MainActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        api = WXAPIFactory.createWXAPI(this@LoginActivity, "YOUR_WECHAT_APP_ID", true)
        // Registration happens once here, before any click can call sendReq on the same api
        // instance.
        api.registerApp("YOUR_WECHAT_APP_ID")
        Timber.tag("LoginActivity").d("WeChat API initialized and registered")

        etAccount = findViewById(R.id.etAccount)
        etVerificationCode = findViewById(R.id.etVerificationCode)
        tvSendCode = findViewById(R.id.tvSendCode)
        btnLogin = findViewById(R.id.btnLogin)
        cbAgreement = findViewById(R.id.cbAgreement)
        tvPhoneLogin = findViewById(R.id.tvPhoneLogin)
        tvEmailLogin = findViewById(R.id.tvEmailLogin)

        // 切换手机号/邮箱登录
        tvPhoneLogin.setOnClickListener {
            isPhoneLogin = true
            updateLoginTypeUI()
        }
        tvEmailLogin.setOnClickListener {
            isPhoneLogin = false
            updateLoginTypeUI()
        }
        // Applies the phone-mode colours, hints and input type at startup, because the tab
        // listeners only run on a tap.
        updateLoginTypeUI()

        // 发送验证码
        tvSendCode.setOnClickListener {
            sendVerificationCode()
        }

        // 点击登录
        btnLogin.setOnClickListener {
            login()
        }

        findViewById<ImageView>(R.id.ivWechatLogin).setOnClickListener {
            Timber.tag("LoginActivity").d("WeChat login button clicked")
            // The same agreement gate as login(), so no authorization request is sent until the
            // box is ticked.
            if (!cbAgreement.isChecked) {
                Toast.makeText(this, getString(R.string.agree_terms), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            // The boolean result of sendReq is only logged, and nothing in this activity waits for
            // or reads the authorization outcome.
            val result = api.sendReq(req)
            Timber.tag("LoginActivity").d("WeChat login request sent: %s", result)
        }
    }

    /**
     * Both tabs are recoloured on every call, so exactly one shows the selected colour. Both
     * fields are cleared even when the already active tab is tapped again, so a phone number is
     * never carried into email mode, or the reverse.
     */
    private fun updateLoginTypeUI() {
        if (isPhoneLogin) {
            tvPhoneLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_selected))
            tvEmailLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_unselected))
            etAccount.hint = getString(R.string.input_phone_hint)
            etAccount.inputType = InputType.TYPE_CLASS_PHONE
            etVerificationCode.hint = getString(R.string.input_code_hint)
        } else {
            tvPhoneLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_unselected))
            tvEmailLogin.setTextColor(ContextCompat.getColor(this, R.color.login_tab_selected))
            etAccount.hint = getString(R.string.email_hint)
            etAccount.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            etVerificationCode.hint = getString(R.string.enter_email_code)
        }
        etAccount.text.clear()
        etVerificationCode.text.clear()
    }

    private fun sendVerificationCode() {
        // The account is trimmed before validation, so stray spaces around a valid number or
        // address still pass.
        val account = etAccount.text.toString().trim()
        if (isPhoneLogin) {
            // Needs exactly 11 digits: a 1, then 3 to 9, then nine more digits. For example
            // 13812345678 passes, while 12812345678 fails on the second digit and 1381234567 fails
            // on its length.
            if (!account.matches(Regex("^[1][3-9][0-9]{9}$"))) {
                Toast.makeText(this@LoginActivity, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show()
                return
            }
            // Because the request runs in lifecycleScope, it is cancelled with the activity, and
            // the toasts that follow run on the main thread. Any exception, not only a network
            // one, ends in the network_error toast.
            lifecycleScope.launch {
                try {
                    val apiService = RetrofitClient.getApiService(this@LoginActivity)
                    val request = SendSmsCodeRequest(phone = account)
                    val response = apiService.sendSmsCode(request)
                    // Sending needs both an HTTP success and a body code of 200, here and in the
                    // email branch below.
                    if (response.isSuccessful && response.body()?.code == 200) {
                        startCountdown()
                        Toast.makeText(this@LoginActivity, getString(R.string.verification_code_sent), Toast.LENGTH_SHORT).show()
                    } else {
                        // The server's msg is shown when the body carries one, otherwise the
                        // generic send_verification_code text. The email branch below always uses
                        // the generic text.
                        Toast.makeText(this@LoginActivity, response.body()?.msg ?: getString(R.string.send_verification_code), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // 邮箱登录逻辑
            if (account.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(account).matches()) {
                Toast.makeText(this@LoginActivity, getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                return
            }
            lifecycleScope.launch {
                try {
                    val apiService = RetrofitClient.getApiService(this@LoginActivity)
                    val response = apiService.sendEmailVerificationCode(email = account)
                    if (response.isSuccessful && response.body()?.code == 200) {
                        startCountdown()
                        Toast.makeText(this@LoginActivity, getString(R.string.verification_code_sent), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@LoginActivity, getString(R.string.send_verification_code), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this@LoginActivity, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun startCountdown() {
        // The label is disabled first, so a second tap during the countdown cannot trigger another
        // send.
        tvSendCode.isEnabled = false
        // The button stays disabled for 60 s, ticking once per second, and onFinish re-enables it
        // and restores the label. onDestroy cancels it.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Remaining milliseconds are divided as whole numbers, so 42,700 ms left shows 42.
                tvSendCode.text = "重新发送 (${millisUntilFinished / 1000})"
            }

            override fun onFinish() {
                tvSendCode.text = getString(R.string.send_code)
                tvSendCode.isEnabled = true
            }
        }.start()
    }

    /**
     * The agreement check comes first, then a blank account or code returns silently with no
     * toast. Unlike sending a code, the account format is not checked here.
     */
    private fun login() {
        if (!cbAgreement.isChecked) {
            Toast.makeText(this@LoginActivity, getString(R.string.agree_terms), Toast.LENGTH_SHORT).show()
            return
        }

        val account = etAccount.text.toString().trim()
        val code = etVerificationCode.text.toString().trim()
        if (account.isEmpty() || code.isEmpty()) return

        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getApiService(this@LoginActivity)
                // isPhoneLogin is read when the coroutine runs, so the tab active at that moment
                // picks the endpoint.
                if (isPhoneLogin) {
                    // 手机号登录
                    val request = SmsLoginRequest(phone = account, code = code)
                    val response = apiService.smsLogin(request)
                    val body = response.body()
                    if (response.isSuccessful && body?.code == 200) {
                        // The earlier body?.code == 200 check lets body be used directly here.
                        // data and tokenList are read without null fallbacks in this branch, while
                        // each user field falls back on its own.
                        val userData = body.data.user
                        val tokenData = body.data.tokenList

                        // With a null user, all three defaults are saved together. With a user
                        // whose username alone is null, only the username takes its default.
                        val username = userData?.username ?: "默认用户名"
                        val avatarUrl = userData?.avatarUrl ?: "https://example.com/default_avatar.png"
                        val dplID = userData?.dplID ?: "未知ID"
                        // The profile is stored before the token, and both are written before
                        // MainActivity starts.
                        saveUserInfo(username, avatarUrl, dplID)

                        // Only the access-token expiry is stored, as accessTokenExp. No refresh-token
                        // expiry is passed on.
                        TokenManager(this@LoginActivity).saveToken(
                            TokenResponse(
                                accessToken = tokenData.accessToken,
                                refreshToken = tokenData.refreshToken,
                                tokenType = tokenData.tokenType,
                                accessTokenExp = tokenData.accessTokenExp
                            )
                        )

                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        Toast.makeText(
                            this@LoginActivity,
                            body?.msg ?: "登录失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // 邮箱登录
                    val response = apiService.registerWithEmail(email = account, verificationCode = code)
                    // Email login needs both an HTTP success and a body code of 200. The token is
                    // saved only when tokenList is present, but MainActivity is opened in either
                    // case.
                    if (response.isSuccessful && response.body()?.code == 200) {
                        // The user, data and tokenList reads each go through safe calls, so a
                        // missing part yields defaults instead of a thrown exception.
                        val userData = response.body()?.data?.user
                        val loginData = response.body()?.data
                        val tokenData = loginData?.tokenList

                        val username = userData?.username ?: "默认用户名"
                        val avatarUrl = userData?.avatarUrl ?: "https://example.com/default_avatar.png"
                        val dplID = userData?.dplID ?: "未知ID"
                        saveUserInfo(username, avatarUrl, dplID)
                        tokenData?.let { TokenManager(this@LoginActivity).saveToken(
                            TokenResponse(
                                accessToken = tokenData.accessToken,
                                refreshToken = tokenData.refreshToken,
                                tokenType = tokenData.tokenType,
                                accessTokenExp = tokenData.accessTokenExp
                            )
                        ) }

                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        // Unlike the phone branch, a fixed message is shown and the server's msg
                        // is ignored.
                        Toast.makeText(
                            this@LoginActivity,
                            "登录失败",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(
                    this@LoginActivity,
                    "网络错误",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from writing to the views of a destroyed
        // activity.
        countDownTimer?.cancel()
    }

    /**
     * Wraps the three values, whether from the server or from defaults, into a User and hands it
     * to UserManager.saveUser for this context.
     */
    private fun saveUserInfo(username: String, avatarUrl: String, dplID: String) {
        val user = User(
            dplID = dplID,
            username = username,
            avatarUrl = avatarUrl
        )
        UserManager.saveUser(this@LoginActivity, user)
    }

    private fun setupAgreementText() {
        val tvAgreement = findViewById<TextView>(R.id.tvAgreementText)
        // Both titles are wrapped in the same bracket marks here, and those exact strings are
        // searched for later, so the wrapping and the search must stay identical.
        val userAgreementText = "《${getString(R.string.title_user_agreement)}》"
        val privacyPolicyText = "《${getString(R.string.title_privacy_policy)}》"
        // The bracketed titles fill the two placeholders of the agreement_text format string, in
        // that order.
        val fullText = getString(R.string.agreement_text, userAgreementText, privacyPolicyText)

        val ss = SpannableString(fullText)

        // 点击用户协议
        val userClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
                // The title extra keeps the bracket marks, since it is the same string that was
                // searched for in the text.
                intent.putExtra("title", userAgreementText)
                intent.putExtra("url", "http://pages.appsite.example/html/userAgreement.html")
                startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                // Overriding updateDrawState removes the default link underline and applies the
                // fixed blue to both links.
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#1E88E5") // 设置点击文字颜色
            }
        }

        // 点击隐私政策
        val policyClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@LoginActivity, WebViewActivity::class.java)
                intent.putExtra("title", privacyPolicyText)
                intent.putExtra("url", "http://pages.appsite.example/html/privacyPolicy.html")
                startActivity(intent)
            }
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#1E88E5")
            }
        }

        // 设置点击区域
        val idxUser = fullText.indexOf(userAgreementText)
        val idxPolicy = fullText.indexOf(privacyPolicyText)

        // A title missing from the formatted text gives -1, and that link is simply skipped.
        // Otherwise a title starting at 5 and 6 characters long gets a span over 5 to 11, with the
        // end excluded.
        if (idxUser != -1) {
            ss.setSpan(userClickableSpan, idxUser, idxUser + userAgreementText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (idxPolicy != -1) {
            ss.setSpan(policyClickableSpan, idxPolicy, idxPolicy + privacyPolicyText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        tvAgreement.text = ss
        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it the coloured
        // text shows, but onClick never fires.
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
    }
}
