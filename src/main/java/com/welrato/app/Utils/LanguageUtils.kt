package com.welrato.app.Utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import java.util.Locale

/**
 * The app language lives in app_prefs under "language": "zh", "en" or "system", as MainActivity
 * reads it; with nothing stored the app starts in Chinese.
 */
object LanguageUtils {
    private const val PREFS = "app_prefs"
    private const val KEY_LANGUAGE = "language"

    fun getCurrentLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "zh") ?: "zh"

    // 保存语言设置
    fun switchLanguage(context: Context, language: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply()
    }

    // 应用到当前资源配置
    fun setAppLanguage(context: Context, language: String) {
        val locale = toLocale(language)
        Locale.setDefault(locale)
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Wraps a base context so that its resources use the saved language.
     */
    fun attachBaseContext(context: Context): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(toLocale(getCurrentLanguage(context)))
        return context.createConfigurationContext(config)
    }

    /**
     * Starts the given activity in a fresh task, so every screen is built again in the new
     * language.
     */
    fun restartApp(context: Context, activityClass: Class<out Activity>) {
        val intent = Intent(context, activityClass).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }

    private fun toLocale(language: String): Locale =
        if (language == "system") Locale.getDefault() else Locale(language)
}
