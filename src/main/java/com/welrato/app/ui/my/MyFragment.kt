/*
 * Shows the user's profile header and a settings list, and sends each settings tap to a page, a
 * logout or a language switch. Profile data is drawn first from the user stored by UserManager.
 * After that it comes from the activity-scoped UserViewModel's LiveData; each emission redraws the
 * header and is saved back through UserManager. Pull-to-refresh and onResume read the same store
 * again. The list's adapter gets group titles and child items as resource strings, and its click
 * callback routes on those same strings to the handle methods. Logout and language change both end
 * by restarting at SplashActivity.
 */
package com.welrato.app.ui.my

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.welrato.app.R
import com.welrato.app.Utils.LanguageUtils
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.User
import com.welrato.app.ui.log.LoginActivity
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.model.UserManager
import com.welrato.app.ui.my.model.UserViewModel
import com.welrato.app.ui.my.model.UserViewModelFactory
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class MyFragment : Fragment() {
    /**
     * Built on first access with the hosting activity as owner, so fragments that ask this
     * provider in the same activity share one UserViewModel. First access is in onViewCreated,
     * when requireActivity and requireContext no longer throw.
     */
    private val userViewModel: UserViewModel by lazy {
        ViewModelProvider(
            requireActivity(),
            UserViewModelFactory(requireContext().applicationContext)
        ).get(UserViewModel::class.java)
    }
    /**
     * Assigned in onViewCreated. The expand listener reads its groupCount, so it has to exist
     * before any group can expand.
     */
    private  lateinit var adapter: SettingsExpandableListAdapter
    private lateinit  var refreshLayout: SmartRefreshLayout
    private lateinit var expandableListView: ExpandableListView

    override fun onResume() {
        super.onResume()
        // 页面回到前台时刷新UI
        view?.let {
            // Redraws only when a stored user exists; with none, the header keeps what
            // onViewCreated or the observer last set. view is null before onCreateView returns and
            // after the view is destroyed, so the let skips those states.
            UserManager.getUser(requireContext())?.let { user ->
                updateUserUI(it, user)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(R.layout.fragment_my, container, false)
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout_my)
        refreshLayout.setRefreshHeader(ClassicsHeader(requireContext()).setEnableLastTime(false))
        refreshLayout.setOnRefreshListener {
            loadUserInfo(view)
            // Refresh ends right after loadUserInfo returns, so the header spinner does not wait
            // for the profile request. A later LiveData emission still redraws the header through
            // the observer.
            refreshLayout.finishRefresh()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Local data is drawn before the observer is attached and the request starts, so stored
        // values or defaults show until the reply arrives. The observer is bound to
        // viewLifecycleOwner, so it stops when this view is destroyed, even though the ViewModel
        // lives on with the activity.
        super.onViewCreated(view, savedInstanceState)
        // 先从本地加载并显示数据
        loadUserInfoFromLocal(view)

        // 监听LiveData更新（接口数据到达后刷新UI）
        userViewModel.getUser().observe(viewLifecycleOwner) { user ->
            updateUserUI(view, user)
            // 接口数据更新后立即保存到本地
            UserManager.saveUser(requireContext(), user)
        }

        // 启动接口请求
        userViewModel.fetchUserProfile()

        // 初始化ExpandableListView
        expandableListView = view.findViewById(R.id.expandableListView)
        // Each group title is paired with an Int that goes unchanged to
        // SettingsExpandableListAdapter. These titles, the keys of childItems and the when
        // branches below must come from the same resources, because click routing matches by
        // string text.
        val groupList = listOf(
            getString(R.string.group_privacy_info) to 3,
            getString(R.string.group_account_security) to 1,
            getString(R.string.group_about) to 4,
            getString(R.string.group_logout) to 5,
            getString(R.string.group_language) to 3
        )

        // Child strings are what the handle methods compare against. In the privacy, security and
        // about groups, a child with no matching branch does nothing when tapped; in the language
        // group it falls through to system.
        val childItems = mapOf(
            getString(R.string.group_privacy_info) to listOf(
                getString(R.string.item_info_list) to 3,
                getString(R.string.item_version_and_policy) to 2
            ),
            getString(R.string.group_account_security) to listOf(
                getString(R.string.item_account_security) to 1
            ),
            getString(R.string.group_about) to listOf(
                getString(R.string.item_about_dpl) to 2,
                getString(R.string.item_about_app) to 1
            ),
            getString(R.string.group_logout) to listOf(
                getString(R.string.item_logout_confirm) to 1
            ),
            getString(R.string.group_language) to listOf(
                getString(R.string.language_chinese) to 2,
                getString(R.string.language_english) to 1
            )
        )

        adapter = SettingsExpandableListAdapter(
            context = requireContext(),
            groupList = groupList,
            itemList = childItems
        ) { group, child ->
            when (group) {
                getString(R.string.group_privacy_info) -> handlePrivacyInfoClick(child)
                getString(R.string.group_account_security) -> handleAccountSecurityClick(child)
                getString(R.string.group_about) -> handleAboutClick(child)
                // The logout group ignores which child was tapped and always opens the
                // confirmation dialog.
                getString(R.string.group_logout) -> showLogoutConfirmDialog()
                getString(R.string.group_language) -> {
                    // 语言切换逻辑
                    handleLanguageChange(child)
                }
            }
        }
        expandableListView.setAdapter(adapter)

        // 设置分组展开监听器，实现折叠其他分组
        expandableListView.setOnGroupExpandListener { groupPosition ->
            val count = adapter.groupCount
            // Expanding one group collapses every other, so at most one stays open. With five
            // groups, expanding position 2 collapses 0, 1, 3 and 4.
            for (i in 0 until count) {
                if (i != groupPosition) {
                    expandableListView.collapseGroup(i)
                }
            }
        }

        // 点击头像图片的跳转逻辑
        val avatarImage = view.findViewById<ImageView>(R.id.iconImage)
        // Tapping the avatar opens the same page as the account security item.
        avatarImage.setOnClickListener {
            // 跳转到账户管理和安全页面
            startActivity(Intent(context, AccountAndSecurityActivity::class.java))
        }
    }

    // 退出登录确认对话框
    private fun showLogoutConfirmDialog() {
        val dialog = Dialog(requireContext())
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_logout_confirm)
        // The transparent window background lets the dialog layout's own background show without
        // the default frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back press dismisses the dialog without logging out.
        dialog.setCancelable(true)

        // 确认按钮
        dialog.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // 执行退出登录逻辑
            handleLogout()
            // handleLogout has already started SplashActivity and finished the activity; dismiss
            // still removes the dialog window.
            dialog.dismiss()
        }

        // 取消按钮
        dialog.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }



    // 加载用户信息（带UI更新）
    private fun loadUserInfo(view: View) {
        // Starts the request, then fills the header from local storage straight away. Whatever the
        // request delivers reaches the screen only through the LiveData observer, not through this
        // method.
        userViewModel.fetchUserProfile()
        UserManager.getUser(requireContext())?.let { user ->

            view.findViewById<TextView>(R.id.firstLineText).text = user.username
            Glide.with(this)
                .load(user.avatarUrl)
                .error(R.drawable.default_avatar)
                .into(view.findViewById(R.id.avatarImage))
            view.findViewById<TextView>(R.id.secondLineText).text = user.dplID
        } ?: run {
            // 无数据时显示默认内容
            view.findViewById<TextView>(R.id.firstLineText).text = "默认用户名"
            // Same fallback values as loadUserInfoFromLocal; the two should be kept in step.
            Glide.with(this)
                .load("https://example.com/default_avatar.png")
                .error(R.drawable.default_avatar)
                .into(view.findViewById(R.id.avatarImage))
            view.findViewById<TextView>(R.id.secondLineText).text = "未知ID"
        }
    }

    // 从本地获取用户信息并显示
    private fun loadUserInfoFromLocal(view: View) {
        // With no stored user, a default User is drawn but not saved, so UserManager stays empty
        // until the observer saves real data.
        UserManager.getUser(requireContext())?.let { user ->
            updateUserUI(view, user)
        } ?: run {
            // 无数据时显示默认内容
            updateUserUI(
                view, User(
                    dplID = "未知ID",
                    username = "默认用户名",
                    avatarUrl = "https://example.com/default_avatar.png"
                )
            )
        }
    }
    // 更新用户界面
    private fun updateUserUI(view: View, user: User) {
        view.findViewById<TextView>(R.id.firstLineText).text = user.username
        // Glide ties the load to this fragment's lifecycle and shows default_avatar if the URL
        // fails to load.
        Glide.with(this)
            .load(user.avatarUrl)
            .error(R.drawable.default_avatar)
            .into(view.findViewById(R.id.avatarImage))
        view.findViewById<TextView>(R.id.secondLineText).text = user.dplID
    }

    // 处理隐私个人信息收集清单及第三方共享情况的相关点击事件
    private fun handlePrivacyInfoClick(child: String) {
        // Matches the tapped child by its displayed string; a child with no branch falls through
        // silently.
        when (child) {
            getString(R.string.item_privacy_policy) -> {
                // 显示《隐私政策》页面
                val title = getString(R.string.title_privacy_policy)
                openWebView("http://pages.vendor.example/html/privacyPolicy.html", title)
            }

            getString(R.string.item_user_agreement) -> {
                // 显示《用户协议》页面
                val title = getString(R.string.title_user_agreement)
                openWebView("http://pages.vendor.example/html/userAgreement.html", title)
            }

            getString(R.string.item_info_list) -> {
                // 显示《信息收集清单》页面
                val title = getString(R.string.title_info_list)
                openWebView("http://pages.vendor.example/html/infoList.html", title)
            }

            // This item opens a native activity instead of a web page.
            getString(R.string.item_version_and_policy) -> {
                // 显示"版本和政策"页面
                startActivity(Intent(requireContext(), PolicyActivity::class.java))
            }
        }
    }


    // 处理账户管理和安全的相关点击事件
    private fun handleAccountSecurityClick(child: String) {
        when (child) {
            getString(R.string.item_account_security) -> {
                // 跳转到账户管理和安全页面
                startActivity(Intent(context, AccountAndSecurityActivity::class.java))
            }
        }
    }

    // 处理"关于"分组的相关点击事件
    private fun handleAboutClick(child: String) {
        when (child) {
            getString(R.string.item_about_dpl) -> {
                // 显示"关于"介绍页面
                val title = getString(R.string.title_about_dpl)
                openWebView("http://pages.vendor.example/aboutDpl.html", title)
            }

            getString(R.string.item_about_app) -> {
                // 显示"关于应用"页面
                val title = getString(R.string.title_about_app)
                openWebView("http://pages.vendor.example/aboutApp.html", title)
            }
        }
    }

    // 处理退出登录
    private fun handleLogout() {
        // Stored user and token are cleared before the restart, so nothing from this session
        // remains in UserManager or TokenManager when SplashActivity starts.
        UserManager.clearUser(requireContext())
        TokenManager(requireContext()).clearToken()
        // The WXAPI instance is created only so detach can be called on it.
        WXAPIFactory.createWXAPI(
            requireContext(),
            "YOUR_WECHAT_APP_ID",
            false
        ).detach()
        // 直接跳转到启动页，清空所有Activity栈
        val intent = Intent(context, SplashActivity::class.java).apply {
            // CLEAR_TASK takes effect only together with NEW_TASK; the pair drops every activity
            // in the task, so Back cannot return here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        // Finishing the host activity ends this fragment along with it.
        requireActivity().finish()
    }

    /**
     * Clears the whole auth preferences file rather than going through UserManager or
     * TokenManager, then opens LoginActivity in a new task. Unlike handleLogout, it does not
     * finish the current activity.
     */
    private fun performLogout() {
        // 清除所有存储的登录状态
        requireContext().getSharedPreferences("auth", Context.MODE_PRIVATE)
            .edit()
            .clear()
            .apply()

        // 跳转到登录页面并清空现有任务栈
        val intent = Intent(requireContext(), LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
    }

    private fun handleLanguageChange(child: String) {
        // Maps the tapped label to zh, en or system; any label that matches no branch also yields
        // system.
        val language = when (child) {
            getString(R.string.language_chinese) -> "zh"
            getString(R.string.language_english) -> "en"
            getString(R.string.language_follow_system) -> "system"
            else -> "system"
        }

        // 1. 同时更新语言设置和应用语言配置
        LanguageUtils.switchLanguage(requireContext(), language)
        // Both calls get the same code and complete before the toast and the scheduled restart.
        LanguageUtils.setAppLanguage(requireContext(), language)

        // 2. 显示切换成功提示
        Toast.makeText(
            requireContext(),
            getString(R.string.language_switch_success),
            Toast.LENGTH_SHORT
        ).show()

        // 3. 延迟后重启应用让语言生效
        // The application context outlives this fragment, which may be detached by then.
        val appContext = requireContext().applicationContext
        // The 400 ms delay lets the toast appear before restartApp runs on the main thread.
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            LanguageUtils.restartApp(appContext, SplashActivity::class.java)
        }, 400)
    }


    private fun openWebView(url: String, title: String) {
        val intent = Intent(context, WebViewActivity::class.java).apply {
            // The page address and title travel as extras under the literal keys url and title, so
            // the receiving activity has to read those same keys.
            putExtra("url", url)
            putExtra("title", title)
        }
        startActivity(intent)
    }
}
