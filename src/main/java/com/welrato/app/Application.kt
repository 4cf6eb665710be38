/*
 * Sets up process-wide state when the app starts: MMKV is initialized first, then the saved
 * language is applied through LanguageUtils, the WeChat API object is created and registered with
 * an app ID (only a log line records the result), and the QuickLogin one-key login SDK is
 * initialized last.
 */
package com.welrato.app

import android.content.Context
import com.welrato.app.Utils.LanguageUtils
import com.netease.nis.quicklogin.QuickLogin
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import timber.log.Timber

class Application : android.app.Application() {

    // 微信 IWXAPI 实例
    private lateinit var api: IWXAPI

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)

        // 初始化语言
        val savedLanguage = LanguageUtils.getCurrentLanguage(this)
        LanguageUtils.setAppLanguage(this, savedLanguage)

        Timber.d("MyApplication initialized")

        // 初始化 WeChat API
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // 注册到微信
        if (api.registerApp("YOUR_WECHAT_APP_ID")) {
            Timber.d("WeChat API registered successfully.")
        } else {
            Timber.e("WeChat API registration failed.")
        }

        //网易易盾初始化 一键登录
        QuickLogin.getInstance().init(this, "YOUR_QUICKLOGIN_BUSINESS_ID")
    }

    override fun attachBaseContext(base: Context?) {
        // When base is null, null goes straight to the superclass instead of a
        // LanguageUtils-wrapped context.
        super.attachBaseContext(base?.let { LanguageUtils.attachBaseContext(it) })
    }
}
