package com.welrato.app.ui.my

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welrato.app.R
import com.welrato.app.base.BaseActivity

class PolicyActivity : BaseActivity() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var itemList: MutableList<AccountInfo>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        
        // 初始化版本号和版权信息
        val versionTextView = findViewById<TextView>(R.id.versionTextView)
        val copyrightTextView = findViewById<TextView>(R.id.copyrightTextView)
        
        // 设置版本号
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // The shown text is "v" followed by versionName, so a versionName of 1.2.0 displays as
        // v1.2.0.
        versionTextView.text = "v${packageInfo.versionName}"
        
        // 设置版权信息
        copyrightTextView.text = "粤ICP备2025398725号-1A"

        // 设置状态栏样式
        window.statusBarColor = android.graphics.Color.TRANSPARENT;
        // Asks for dark status bar icons so they stay visible over the transparent bar; the
        // assignment replaces any systemUiVisibility flags set before it.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        
        // Setup Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.findViewById<TextView>(R.id.titleTextView).text = getString(R.string.item_version_and_policy)
        toolbar.findViewById<ImageView>(R.id.backButton).setOnClickListener {
            // Going through the dispatcher lets any registered back callbacks run before the
            // default back handling.
            onBackPressedDispatcher.onBackPressed()
        }

        recyclerView = findViewById(R.id.policyRecyclerView)
        
        val userAgreement = getString(R.string.item_user_agreement)
        val privacyPolicy = getString(R.string.item_privacy_policy)
        
        // Only the title of each row is set; the two empty strings fill AccountInfo's other
        // fields.
        itemList = mutableListOf(
            AccountInfo(userAgreement, "", ""),
            AccountInfo(privacyPolicy, "", "")
        )
        
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = AccountInfoAdapter(itemList, { accountInfo ->
            when (accountInfo.title) {
                // Each branch compares the item's title for equality with the resource string, so
                // a title matching neither branch does nothing.
                getString(R.string.item_user_agreement) -> {
                    val userAgreementTitle = getString(R.string.title_user_agreement)
                    openWebView("http://pages.shop.example/html/userAgreement.html", userAgreementTitle)
                }
                getString(R.string.item_privacy_policy) -> {
                    val privacyPolicyTitle = getString(R.string.title_privacy_policy)
                    openWebView("http://pages.shop.example/html/privacyPolicy.html", privacyPolicyTitle)
                }
            }
        })
        
        // Add divider
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved, ending onCreate with an
        // exception.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider)!!)
        recyclerView.addItemDecoration(dividerItemDecoration)
    }
    
    /**
     * The "url" and "title" keys must match the keys WebViewActivity reads, or it falls back to
     * its defaults.
     */
    private fun openWebView(url: String, title: String) {
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        startActivity(intent)
    }
}
