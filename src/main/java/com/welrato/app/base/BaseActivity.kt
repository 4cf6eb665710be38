package com.welrato.app.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.welrato.app.Utils.LanguageUtils

/**
 * Base of the app's screens: each is built with the saved language.
 */
open class BaseActivity : AppCompatActivity() {
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LanguageUtils.attachBaseContext(newBase))
    }
}
