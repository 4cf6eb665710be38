/*
 * Prefetches the SIM's masked number on create and shows it, or shows the carrier's error text in
 * its place. The login button first requires the agreement box. onePass then asks the carrier for
 * a token, and its token and access code go to the back end's oneKeyLogin. On a 200 reply that
 * carries a token list, the user and then the token are stored locally and MainActivity replaces
 * this screen. Every other outcome ends in a toast and leaves the user here.
 */
package com.welrato.app.ui.log

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.welrato.app.MainActivity
import com.welrato.app.R
import com.welrato.app.base.BaseActivity
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.FastLoginRequest
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.http.model.User
import com.welrato.app.ui.my.model.UserManager
import com.netease.nis.quicklogin.QuickLogin
import com.netease.nis.quicklogin.QuickLoginListener
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Signs in with the SIM's number through the carrier (QuickLogin) on a cellular network; any
 * failure is shown and "other login way" still leads to LoginActivity.
 */
class OneKeyLoginActivity : BaseActivity() {
    private lateinit var tvNumber: TextView
    private lateinit var cbAgreement: CheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_one_key_login)

        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // tv_message serves as the number display, and the prefetch callbacks write into it.
        tvNumber = findViewById(R.id.tv_message)
        cbAgreement = findViewById(R.id.cbAgreement)
        findViewById<TextView>(R.id.tvAgreementText).text = getString(
            R.string.agreement_text,
            "《${getString(R.string.title_user_agreement)}》",
            "《${getString(R.string.title_privacy_policy)}》"
        )

        // 预取本机号码（掩码）
        QuickLogin.getInstance().prefetchMobileNumber(object : QuickLoginListener() {
            override fun onGetMobileNumberSuccess(maskedNumber: String) {
                tvNumber.text = maskedNumber
            }

            override fun onGetMobileNumberError(msg: String) {
                Timber.tag("OneKeyLoginActivity").e("prefetch number failed: %s", msg)
                // The error text takes the number's place, so the user sees why no number
                // appeared.
                tvNumber.text = msg
            }
        })

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // As on LoginActivity, nothing is sent before the agreement box is checked.
            if (!cbAgreement.isChecked) {
                Toast.makeText(this, getString(R.string.agree_terms), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            QuickLogin.getInstance().onePass(object : QuickLoginListener() {
                override fun onGetTokenSuccess(token: String, accessCode: String) {
                    // The SDK's accessCode goes into the request's accesstoken field and its token
                    // into token; swapping them changes what the back end receives.
                    login(FastLoginRequest(accesstoken = accessCode, token = token))
                }

                // A token failure only shows the SDK's message; nothing is sent to the back end.
                override fun onGetTokenError(msg: String) {
                    Toast.makeText(this@OneKeyLoginActivity, msg, Toast.LENGTH_SHORT).show()
                }
            })
        }

        // 其他登录方式
        findViewById<TextView>(R.id.tvPhoneLogin).setOnClickListener {
            startActivity(Intent(this, LoginActivity::class.java))
            // Finishing means Back from LoginActivity does not return to this screen.
            finish()
        }
    }

    /**
     * Counts as success only when all three hold: an HTTP success, body code 200 and a non-null
     * tokenList. The user part may be missing, and then each User field takes its fixed fallback
     * value.
     */
    private fun login(request: FastLoginRequest) {
        lifecycleScope.launch {
            try {
                val response = RetrofitClient.getApiService(this@OneKeyLoginActivity).oneKeyLogin(request)
                val body = response.body()
                val userData = body?.data?.user
                val tokenData = body?.data?.tokenList
                // Example: HTTP 200 with body code 200 but no tokenList falls to the else branch
                // and toasts body.msg; nothing is stored.
                if (response.isSuccessful && body?.code == 200 && tokenData != null) {
                    // The user is stored before the token, as LoginActivity does.
                    UserManager.saveUser(
                        this@OneKeyLoginActivity, User(
                            dplID = userData?.dplID ?: "未知ID",
                            username = userData?.username ?: "默认用户名",
                            avatarUrl = userData?.avatarUrl ?: "https://example.com/default_avatar.png"
                        )
                    )
                    // Copies the four token fields into a TokenResponse so TokenManager keeps the
                    // same shape that other logins save.
                    TokenManager(this@OneKeyLoginActivity).saveToken(
                        TokenResponse(
                            accessToken = tokenData.accessToken,
                            refreshToken = tokenData.refreshToken,
                            tokenType = tokenData.tokenType,
                            accessTokenExp = tokenData.accessTokenExp
                        )
                    )
                    // Finishing after the start keeps the login screen out of the back stack
                    // behind MainActivity.
                    startActivity(Intent(this@OneKeyLoginActivity, MainActivity::class.java))
                    finish()
                } else {
                    // Shows the back end's own message when the body has one, and a fixed failure
                    // text otherwise.
                    Toast.makeText(this@OneKeyLoginActivity, body?.msg ?: "登录失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any thrown exception, whether from the connection or from reading the reply,
                // ends here with the generic network error.
                Toast.makeText(this@OneKeyLoginActivity, getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
