/*
 * Hosts the bottom-navigation screen and decides at launch whether the stored session can still be
 * used. onCreate sets up the UI, starts the Aila service and copies user fields from the Intent
 * into UserViewModel. It then asks TokenManager for a valid token; if there is none, it tries the
 * refresh token, and when that is absent or the refresh fails it clears stored data and opens
 * LoginActivity. The locale comes from the "language" key in the "app_prefs" SharedPreferences and
 * is applied in onCreate and again in every onStart.
 */
package com.welrato.app

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.welrato.app.base.BaseActivity
import com.welrato.app.databinding.ActivityMainBinding
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.TokenManager
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.my.UserViewModel
import com.welrato.app.ui.my.model.UserManager
import com.echo.wificonfig.Aila
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber
import java.util.Locale

class MainActivity : BaseActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Set under tokenRefreshMutex and cleared in refreshAccessToken's finally block; a caller that
     * finds it true polls it instead of sending a second request.
     */
    private var isRefreshing = false
    private val userViewModel: UserViewModel by viewModels()
    private val tokenRefreshMutex = Mutex()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置默认日/夜模式 (或自定义模式)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)

        val navController = findNavController(R.id.nav_host_fragment_activity_main)
        binding.navView.setupWithNavController(navController)

        // 手动设置标签不显示
        navController.addOnDestinationChangedListener { _, _, _ ->
            supportActionBar?.title = ""
        }

        // 语言
        setAppLanguage()

        // 检查本地是否存储用户信息
        val user = UserManager.getUser(this)
        Log.d("MainActivity", "本地user.wxCode = ${user?.wxCode}")

        // 设置状态栏颜色
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // 启动 Aila 服务
        val serviceIntent = Intent(this, Aila::class.java)
        startService(serviceIntent)

        // 从 Intent 中获取用户信息
        val username = intent.getStringExtra("username")
        val avatar = intent.getStringExtra("avatar")
        val userId = intent.getStringExtra("userId")

        // 更新 UserViewModel
        if (username != null && avatar != null && userId != null) {
            userViewModel.username.value = username
            userViewModel.avatar.value = avatar
            userViewModel.userId.value = userId
        }

        val tokenManager = getTokenManager()
        val validToken = tokenManager.getValidToken()

        // Token 为空，进入刷新或重新登录逻辑
        if (validToken == null) {
            // refreshAccessToken suspends, so the check runs in a coroutine tied to this
            // activity's lifecycle, and onCreate returns before it finishes.
            lifecycleScope.launch {
                val refreshToken = tokenManager.getRefreshToken()
                if (refreshToken == null) {
                    handleLoginRequired()
                } else {
                    val refreshed = refreshAccessToken(refreshToken)
                    if (!refreshed) {
                        handleLoginRequired()
                    }
                }
            }
        } else {
            Timber.tag("MainActivity").d("Token is valid")
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-applies whatever language is stored in app_prefs each time the activity becomes
        // visible.
        setAppLanguage()
    }

    private fun updateUI() {
        // 如果需要，您可以在这里更新UI
    }

    /**
     * Returns true when a new token was saved. A caller that finds a refresh already running waits
     * for it to end and returns true without looking at that refresh's result. The lock is
     * released before the network request.
     */
    private suspend fun refreshAccessToken(refreshToken: String): Boolean {
        // 使用互斥锁来避免多个并发请求同时刷新 Token
        tokenRefreshMutex.withLock {
            if (isRefreshing) {
                // 如果已经在刷新 Token，等待它完成并返回 true
                while (isRefreshing) {
                    delay(100) // 每隔100ms检查一次
                }
                return true
            }

            // Claiming the flag inside the lock means only the first caller goes on to the request
            // below.
            isRefreshing = true
        }
        try {
            val response = RetrofitClient.getApiService(this).refreshAccessToken(refreshToken)
            // Only a successful response with a non-null body is saved, through a new
            // TokenManager; an empty body or an error status returns false, and in the error case
            // the error body is logged.
            return if (response.isSuccessful) {
                response.body()?.let {
                    getTokenManager().saveToken(it)
                    Timber.tag("MainActivity").d("Token refreshed successfully")
                    true
                } ?: run {
                    Timber.tag("MainActivity").e("Failed to refresh token: response body is null")
                    false
                }
            } else {
                Timber.tag("MainActivity").e("Failed to refresh token: ${response.errorBody()?.string()}")
                false
            }
        } catch (e: Exception) {
            Timber.tag("MainActivity").e(e, "Exception while refreshing token")
            return false
        } finally {
            // Runs on every exit path, exceptions included, so waiting callers stop polling.
            isRefreshing = false
        }
    }

    /**
     * Clears the tokens and all of app_prefs, then finishes this activity so Back does not return
     * to it.
     */
    private fun handleLoginRequired() {
        Toast.makeText(this@MainActivity, "请重新登录", Toast.LENGTH_SHORT).show()
        Timber.tag("MainActivity").d("Login required, redirecting to login activity.")
        clearUserData()
        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun getTokenManager(): TokenManager {
        return TokenManager(this)
    }

    private fun clearUserData() {
        val tokenManager = getTokenManager()
        tokenManager.clearToken()
        val sharedPreferences = getAppSharedPreferences()
        // This also removes the saved language, so setAppLanguage then falls back to "zh".
        sharedPreferences.edit().clear().apply()
    }

    private fun getAppSharedPreferences(): SharedPreferences {
        return getSharedPreferences("app_prefs", MODE_PRIVATE)
    }

    private fun setAppLanguage() {
        val sharedPreferences = getAppSharedPreferences()
        val language = sharedPreferences.getString("language", "zh") // 默认为中文
        switchLanguage(language ?: "zh") // 确保 language 不为空
    }

    private fun switchLanguage(languageCode: String?) {
        // For example, "en" gives Locale("en"), while "system" or null keeps the current JVM
        // default locale.
        val locale = if (languageCode != null && languageCode != "system") {
            Locale(languageCode)
        } else {
            Locale.getDefault()
        }
        Locale.setDefault(locale)

        val config = resources.configuration
        config.setLocale(locale)
        // 更新 SharedPreferences 中的语言
        getAppSharedPreferences().edit().putString("language", languageCode ?: "system").apply()
        // Applies the locale to this activity's Resources, so later string lookups use it.
        resources.updateConfiguration(config, resources.displayMetrics)
        updateUI() // 根据需要更新UI
    }
}
