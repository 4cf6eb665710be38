/*
 * Lets the user bind a new email address. The send-code button checks the address, asks the server
 * to mail a verification code, and then locks itself behind a 60-second countdown. The bind button
 * checks the address and the code and submits them together. Once the server confirms the change,
 * the profile is read again, its user fields are copied into the "user_prefs" shared preferences,
 * and the screen finishes with RESULT_OK. Network calls run in lifecycleScope, and the countdown
 * timer is the only state kept between clicks.
 */
package com.welrato.app.ui.my

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.welrato.app.R
import com.welrato.app.base.BaseActivity
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.ChangeEmailRequest
import com.welrato.app.http.model.User
import kotlinx.coroutines.launch

class ChangeEmailActivity : BaseActivity() {

    private lateinit var emailEditText: EditText
    private lateinit var emailCodeEditText: EditText
    private lateinit var sendVerificationCodeButton: TextView
    private lateinit var registerButton: Button
    /**
     * Null until the first successful send. It is kept so that a restarted countdown or onDestroy
     * can cancel the running timer.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_email)

        // 设置状态栏为透明并启用浅色模式
        window.statusBarColor = Color.TRANSPARENT
        // Plain assignment replaces the whole systemUiVisibility value, so any other flags set
        // before this line are cleared.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR // 黑色文字和图标

        // 初始化视图
        emailEditText = findViewById(R.id.emailEditText)
        emailCodeEditText = findViewById(R.id.EmailCodeEditText)
        sendVerificationCodeButton = findViewById(R.id.sendVerificationCodeButton)
        registerButton = findViewById(R.id.registerButton)

        // 左箭头返回
        val backButton = findViewById<ImageView>(R.id.backButton)
        backButton.setOnClickListener {
            finish()
        }

        // 标题
        val titleTextView = findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = getString(R.string.bind_Email)

        // 发送验证码按钮
        sendVerificationCodeButton.setOnClickListener {
            sendVerificationCode()
        }

        // 绑定新邮箱按钮
        registerButton.setOnClickListener {
            bindNewEmail()
        }
    }

    private fun sendVerificationCode() {
        val email = emailEditText.text.toString().trim()
        // The trimmed text must be non-empty and match Patterns.EMAIL_ADDRESS. Otherwise a toast
        // is shown and no request is made.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "请输入正确的新邮箱账号", Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getApiService(this@ChangeEmailActivity)
                val response = apiService.sendEmailVerificationCode(email)
                // Success needs both an HTTP 2xx status and a body whose code is 200. A 2xx with
                // any other code, or with no body, counts as a failure. The countdown starts only
                // on success, so after a failed send the button stays enabled for a retry.
                if (response.isSuccessful && response.body()?.code == 200) {
                    Toast.makeText(this@ChangeEmailActivity, "验证码已发送", Toast.LENGTH_SHORT).show()
                    startCountdown()
                } else {
                    Toast.makeText(this@ChangeEmailActivity, "发送验证码失败", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ChangeEmailActivity, "网络错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startCountdown() {
        // The button is disabled before the timer starts, so further taps cannot request another
        // code during the 60 seconds.
        sendVerificationCodeButton.isEnabled = false
        // Cancelling the previous timer stops two timers from writing to the same label.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds come from integer division. For example, 59,400 ms left shows 59.
                sendVerificationCodeButton.text = "重新发送 (${millisUntilFinished / 1000})"
            }

            override fun onFinish() {
                // When the countdown ends, the label goes back to its send text and the button is
                // enabled again.
                sendVerificationCodeButton.text = "发送验证码"
                sendVerificationCodeButton.isEnabled = true
            }
        }.start()
    }

    private fun bindNewEmail() {
        val email = emailEditText.text.toString().trim()
        val code = emailCodeEditText.text.toString().trim()
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "请输入正确的新邮箱账号", Toast.LENGTH_SHORT).show()
            return
        }
        // Only emptiness is checked here. Whether the code is valid is left to the server.
        if (code.isEmpty()) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }

        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getApiService(this@ChangeEmailActivity)
                val response = apiService.changeEmail(ChangeEmailRequest(email, code))
                // This uses the same success rule as sending the code. On success, refreshUserInfo
                // is the step that closes the screen.
                if (response.isSuccessful && response.body()?.code == 200) {
                    Toast.makeText(this@ChangeEmailActivity, "邮箱绑定成功", Toast.LENGTH_SHORT).show()
                    // 重新获取用户信息并更新
                    refreshUserInfo()
                } else {
                    // The server's msg is shown when the body carries one. For non-2xx responses
                    // Retrofit's body() is null, so the fallback text is used.
                    val message = response.body()?.msg ?: "邮箱绑定失败"
                    Toast.makeText(this@ChangeEmailActivity, message, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@ChangeEmailActivity, "网络错误", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun refreshUserInfo() {
        // The refresh runs in its own coroutine in the activity's lifecycleScope, separate from
        // the bind request that triggered it.
        lifecycleScope.launch {
            try {
                val apiService = RetrofitClient.getApiService(this@ChangeEmailActivity)
                val response = apiService.getUserProfileFull()
                // Only the HTTP status is checked here, not the body's code field.
                if (response.isSuccessful) {
                    val userData = response.body()?.data
                    if (userData != null) {
                        // Null profile fields get placeholder defaults. The token, password and
                        // tokenTime set here are never written, so any stored token is left as it
                        // is.
                        val user = User(
                            username = userData.username ?: "默认用户名",
                            avatarUrl = userData.avatarUrl ?: "https://example.com/default_avatar.png",
                            dplID = userData.dplID ?: "未知ID",
                            email = userData.email ?: "",
                            wxCode = userData.wxcode ?: "",
                            token = "",
                            password = null,
                            tokenTime = null
                        )
                        val sharedPrefs = getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                        sharedPrefs.edit().apply {
                            putString("username", user.username)
                            putString("avatarUrl", user.avatarUrl)
                            putString("dplID", user.dplID)
                            putString("email", user.email)
                            putString("wxCode", user.wxCode)
                            // Inside this block the receiver is the editor, so this is
                            // Editor.apply, which saves the changes asynchronously.
                            apply()
                        }
                    }
                }
            } catch (e: Exception) {
                // 忽略错误
            }
            // The email is already changed, so the result is set and the screen closed even when
            // re-reading the profile fails or returns no data.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops tick and finish callbacks from touching views after the
        // activity is destroyed.
        countDownTimer?.cancel()
    }
}
