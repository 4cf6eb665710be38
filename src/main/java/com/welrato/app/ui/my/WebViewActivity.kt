/*
 * Shows a web page in a WebView under a toolbar carrying a caller-supplied title. onCreate reads
 * the "title" and "url" extras that PolicyActivity.openWebView sets, and uses fixed fallbacks when
 * either is absent. Load errors raise a short toast, and the toolbar's up button finishes the
 * activity through onOptionsItemSelected.
 */
package com.welrato.app.ui.my

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.welrato.app.base.BaseActivity

class WebViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.welrato.app.R.layout.activity_webview)
        
        window.statusBarColor = android.graphics.Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // 设置 Toolbar
        val toolbar: Toolbar = findViewById(com.welrato.app.R.id.toolbar)
        // This must run before the supportActionBar calls below; without it they would be null and
        // skipped by ?.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false) // 关闭默认标题显示
        
        // 设置返回按钮图标
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(com.welrato.app.R.drawable.ic_return) // 设置自定义返回图标

        // 设置页面标题
        val title = intent.getStringExtra("title") ?: "Default Title"
        // The default action bar title is off, so the title goes into the layout's own TextView.
        findViewById<TextView>(com.welrato.app.R.id.toolbarTitle).text = title

        // 设置 WebView
        val webView: WebView = findViewById(com.welrato.app.R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            // This callback fires for any failed resource request, such as an image, not only the
            // main page, so one page can show several toasts.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                Toast.makeText(this@WebViewActivity, "Failed to load page", Toast.LENGTH_SHORT).show()
            }
        }
        webView.settings.javaScriptEnabled = true

        // 加载传入的 URL
        val url = intent.getStringExtra("url") 
        webView.loadUrl(url ?: "https://example.com")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up button's id, and finish closes this activity to reveal the
        // previous one.
        if (item.itemId == android.R.id.home) {
            finish() // 返回上一页
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
