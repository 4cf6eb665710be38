/*
 * Shows an animated logo splash screen, then moves on to the next screen once two conditions both
 * hold. Two main-thread timers and one IO coroutine each set a volatile flag and then call
 * tryGoNext, which navigates only when both the minimum-display flag and the resource flag are
 * true. goNextPage opens the main screen when a valid token exists. Otherwise it opens the one-key
 * login screen on cellular data or the regular login screen, then finishes this activity.
 */
package com.welrato.app.ui.log

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimatedVectorDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageView

import com.welrato.app.MainActivity
import com.welrato.app.R
import com.welrato.app.base.BaseActivity
import com.welrato.app.http.model.TokenManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashActivity : BaseActivity() {
    // 最小展示时长：1.5秒
    private val MIN_SHOW_TIME = 1500L
    // 最大等待时长：超过该时间将强制跳转到下一页
    private val MAX_WAIT_TIME = 5000L
    // 标记：最小展示时长是否已过
    @Volatile
    private var isMinTimePassed = false
    // 标记：核心资源是否准备完成
    @Volatile
    private var isResourceReady = false
    /**
     * Held so onDestroy can cancel the resource coroutine.
     */
    private var splashJob: Job? = null

    /**
     * Both timers are posted to this main-looper handler, so a single removeCallbacksAndMessages
     * call in onDestroy clears them together.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // 启动动画
        val logoAnim = findViewById<ImageView>(R.id.logoAnim)
        val avd = logoAnim.drawable
        if (avd is AnimatedVectorDrawable) {
            avd.start()
        }

        // 启动最小时长计时
        mainHandler.postDelayed({
            isMinTimePassed = true
            tryGoNext()
        }, MIN_SHOW_TIME)

        // 最大等待兜底：超时后强制跳转，避免无限等待
        mainHandler.postDelayed({
            // By 5000 ms the 1500 ms timer has already fired, so this fallback navigates only if
            // the coroutine never set the flag.
            if (!isResourceReady) {
                isResourceReady = true
                tryGoNext()
            }
        }, MAX_WAIT_TIME)

        // 异步启动核心资源准备逻辑
        splashJob = CoroutineScope(Dispatchers.IO).launch {
            // In the usual case the flag is set at 800 ms and tryGoNext returns early. The 1500 ms
            // timer then finds both flags true and navigates.
            delay(800)
            isResourceReady = true
            // Hops to the main thread so tryGoNext and startActivity run on the UI thread, like
            // the handler callbacks.
            withContext(Dispatchers.Main) {
                tryGoNext() // 资源准备就绪后尝试跳转
            }
        }
    }

    internal fun tryGoNext() {
        // 仅当最小时长与核心资源均就绪时才跳转
        if (!isMinTimePassed || !isResourceReady) return
        goNextPage()
    }

    private fun goNextPage() {
        val tokenManager = TokenManager(this)
        // A null token means no usable session, so login is required.
        val token = tokenManager.getValidToken()
        if (token != null) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            // Only the active default network is checked. With no network, or no capabilities for
            // it, the result is false and the regular login screen opens.
            if (isMobileDataActive(this)) {
                startActivity(Intent(this, OneKeyLoginActivity::class.java))
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        finish()
    }

    //判断当前系统首选网络是不是流量
    private fun isMobileDataActive(context: Context):Boolean{
        //1.拿到系统网络连接管理器，用来查查当前连的什么网络
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        //2.拿到当前系统正在使用的默认网络的唯一标识，如果手机断网了，这里会返回null
        val network= cm.getActiveNetwork()?:return false
        //3.根据上面拿到的网络标识，去查询这个网络具体的连接信息，如果查不到连接细节，也无法判断类型，直接返回false
        val caps = cm.getNetworkCapabilities(network)?:return false
        //4.判断当前网络是不是通过蜂窝/移动数据连接的，如果是流量返回true，如果是wifi，以太网等其他网络返回false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消异步任务，避免泄漏与回调命中已销毁页面
        splashJob?.cancel()
        // A null token removes every pending callback and message on this handler.
        mainHandler.removeCallbacksAndMessages(null)
    }
}
