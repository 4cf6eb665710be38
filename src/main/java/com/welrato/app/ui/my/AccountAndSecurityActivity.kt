/*
 * Each onResume fetches the full profile and rebuilds seven rows from it. A tap is routed by the
 * row's title text to a dialog, ChangeEmailActivity, the WeChat SDK or account deletion. Back-end
 * calls go through request, which runs them in the activity's lifecycle scope and turns any
 * exception into a network-error toast. After a successful change, updateStoredUser patches the
 * User kept by UserManager and loadProfile redraws the rows. Local state and the screen therefore
 * follow the back end. Deletion differs: it clears the session and restarts at SplashActivity.
 */
package com.welrato.app.ui.my

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.welrato.app.R
import com.welrato.app.base.BaseActivity
import com.welrato.app.http.ApiService
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.AvatarItem
import com.welrato.app.http.model.BindPhoneRequest
import com.welrato.app.http.model.SendSmsCodeRequest
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.UpdateAvatarRequest
import com.welrato.app.http.model.UpdateUsernameRequest
import com.welrato.app.http.model.User
import com.welrato.app.http.model.UserProfileFullData
import com.welrato.app.ui.log.SplashActivity
import com.welrato.app.ui.my.model.UserManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch

/**
 * Lists the account as the back end holds it (user/profile/full) and changes it row by row.
 */
class AccountAndSecurityActivity : BaseActivity() {
    /**
     * A new adapter is set on every showRows, so each profile load replaces the whole list.
     */
    private lateinit var recyclerView: RecyclerView

    // ChangeEmailActivity reports RESULT_OK once the new email is bound.
    private val changeEmail = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result other than RESULT_OK leaves the rows as they are.
        if (it.resultCode == RESULT_OK) loadProfile()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_and_security)

        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        findViewById<TextView>(R.id.titleTextView).text = getString(R.string.item_account_security)
        findViewById<ImageView>(R.id.backButton).setOnClickListener { finish() }

        recyclerView = findViewById(R.id.accountRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        // Also reloads after a WeChat bind, which finishes in WXEntryActivity.
        loadProfile()
    }

    /**
     * Shows the rows only when the HTTP call succeeded and the body has data; a null body or null
     * data gets the same network-error toast as a failed connection.
     */
    private fun loadProfile() = request { api ->
        val response = api.getUserProfileFull()
        val data = response.body()?.data
        if (response.isSuccessful && data != null) showRows(data) else toast(getString(R.string.network_error))
    }

    /**
     * The seven rows always come in this fixed order with an empty third field. Example: phone
     * null or "" shows not_bound, and phone "13913000004" shows as is. The WeChat row never shows
     * wxcode itself, only bound or not_bound.
     */
    private fun showRows(data: UserProfileFullData) {
        val notBound = getString(R.string.not_bound)
        val rows = listOf(
            AccountInfo(getString(R.string.title_avatar), data.avatarUrl.orEmpty(), ""),
            AccountInfo(getString(R.string.title_username), data.username.orEmpty(), ""),
            AccountInfo(getString(R.string.title_user_id), data.dplID ?: getString(R.string.unknown_user_id), ""),
            AccountInfo(getString(R.string.title_phone), data.phone.takeUnless { it.isNullOrEmpty() } ?: notBound, ""),
            AccountInfo(getString(R.string.title_email), data.email.takeUnless { it.isNullOrEmpty() } ?: notBound, ""),
            AccountInfo(getString(R.string.title_wechat), if (data.wxcode.isNullOrEmpty()) notBound else getString(R.string.bound), ""),
            AccountInfo(getString(R.string.title_account_delete), "", "")
        )
        // Both callbacks are handed over, and the adapter chooses which one a tap on a given row
        // calls.
        recyclerView.adapter = AccountInfoAdapter(rows, ::onRowClick, ::confirmUnbindWeChat)
    }

    // 用户ID 行没有操作；已绑定的微信行由 AccountInfoAdapter 交给解绑回调
    private fun onRowClick(item: AccountInfo) {
        when (item.title) {
            getString(R.string.title_avatar) -> showAvatarPicker()
            getString(R.string.title_username) -> showEditUsername()
            getString(R.string.title_phone) -> showBindPhone()
            getString(R.string.title_email) -> changeEmail.launch(Intent(this, ChangeEmailActivity::class.java))
            getString(R.string.title_wechat) -> bindWeChat()
            getString(R.string.title_account_delete) -> confirmDeleteAccount()
        }
    }

    /**
     * The dialog opens at once with an empty four-column grid, which fills when getAvatarList
     * returns. A missing body or null data leaves the grid empty.
     */
    private fun showAvatarPicker() {
        val dialog = dialog(R.layout.dialog_avatar_picker)
        val avatarRecyclerView = dialog.findViewById<RecyclerView>(R.id.avatarRecyclerView)
        avatarRecyclerView.layoutManager = GridLayoutManager(this, 4)
        request { api ->
            avatarRecyclerView.adapter = AvatarAdapter(api.getAvatarList().body()?.data.orEmpty()) { avatar ->
                dialog.dismiss()
                // The picker closes before the update call, so a failed update shows only a toast.
                updateAvatar(avatar.avatarUrl)
            }
        }
        dialog.show()
    }

    /**
     * Only the HTTP status is checked here, not a body code. On success the stored user takes the
     * new URL and the rows are reloaded.
     */
    private fun updateAvatar(avatarUrl: String) = request { api ->
        if (api.updateAvatar(UpdateAvatarRequest(avatarUrl)).isSuccessful) {
            updateStoredUser { it.copy(avatarUrl = avatarUrl) }
            loadProfile()
        } else {
            toast(getString(R.string.network_error))
        }
    }

    private fun showEditUsername() {
        val dialog = dialog(R.layout.dialog_edit_username)
        val usernameEditText = dialog.findViewById<EditText>(R.id.usernameEditText)
        // Prefills with the stored name; with no stored user the field starts empty.
        usernameEditText.setText(UserManager.getUser(this)?.username)
        dialog.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val username = usernameEditText.text.toString().trim()
            // A name that is blank after trimming is ignored without a message, and the dialog
            // stays open.
            if (username.isEmpty()) return@setOnClickListener
            request { api ->
                val response = api.updateUsername(UpdateUsernameRequest(username))
                val body = response.body()
                if (response.isSuccessful && body?.code == 200) {
                    // Stores the name the back end returned, not the typed text, so local state
                    // matches what the server accepted.
                    updateStoredUser { it.copy(username = body.data.username) }
                    dialog.dismiss()
                    loadProfile()
                } else {
                    // A rejected name, such as one that is too long, shows the back end's message
                    // and leaves the dialog open for another try.
                    toast(body?.msg ?: getString(R.string.network_error))
                }
            }
        }
        dialog.show()
    }

    /**
     * The dialog reuses the change-phone layout. Send-code validates the number locally before
     * calling the back end. Bind sends the phone with the code and stores the phone only on a 200
     * reply.
     */
    private fun showBindPhone() {
        val dialog = dialog(R.layout.activity_change_phone)
        val phoneEditText = dialog.findViewById<EditText>(R.id.phoneEditText)
        val codeEditText = dialog.findViewById<EditText>(R.id.verificationCodeEditText)
        dialog.findViewById<TextView>(R.id.sendCodeButton).setOnClickListener {
            val phone = phoneEditText.text.toString().trim()
            // The same 11-digit rule as LoginActivity's phone login.
            if (!phone.matches(Regex("^[1][3-9][0-9]{9}$"))) {
                toast(getString(R.string.invalid_phone_number))
                return@setOnClickListener
            }
            request { api ->
                val body = api.sendSmsCode(SendSmsCodeRequest(phone)).body()
                // Code 200 shows the sent message; otherwise the back end's msg, and with no body
                // at all the send_verification_code text.
                toast(if (body?.code == 200) getString(R.string.verification_code_sent) else body?.msg ?: getString(R.string.send_verification_code))
            }
        }
        dialog.findViewById<Button>(R.id.bindButton).setOnClickListener {
            val phone = phoneEditText.text.toString().trim()
            val code = codeEditText.text.toString().trim()
            // Bind checks only that both fields are non-empty; a wrong code comes back as a
            // non-200 body, and its msg is shown.
            if (phone.isEmpty() || code.isEmpty()) return@setOnClickListener
            request { api ->
                val body = api.bindPhone(BindPhoneRequest(phone, code)).body()
                if (body?.code == 200) {
                    // The stored user takes the phone typed in the dialog, since the reply body is
                    // not read for it.
                    updateStoredUser { it.copy(phone = phone) }
                    dialog.dismiss()
                    loadProfile()
                } else {
                    toast(body?.msg ?: getString(R.string.network_error))
                }
            }
        }
        dialog.show()
    }

    // 绑定微信：授权结果由 WXEntryActivity 按 state 走绑定流程
    private fun bindWeChat() {
        // sendReq hands the request to WeChat and returns; nothing in this method waits for the
        // answer.
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_bind"
        api.sendReq(req)
    }

    /**
     * Cancel only closes the alert; the unbind call runs from the positive button alone. A 200
     * reply clears the stored wxCode before the rows reload.
     */
    private fun confirmUnbindWeChat() {
        AlertDialog.Builder(this)
            .setTitle(R.string.unbind_wechat_title)
            .setMessage(R.string.unbind_wechat_message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.unbind) { _, _ ->
                request { api ->
                    val body = api.unbindWeChat().body()
                    if (body?.code == 200) {
                        updateStoredUser { it.copy(wxCode = null) }
                        loadProfile()
                    } else {
                        toast(body?.msg ?: getString(R.string.network_error))
                    }
                }
            }
            .show()
    }

    /**
     * Calls the back end directly rather than through request, so every failure, including a
     * thrown exception, shows account_delete_failed instead of the network error.
     */
    private fun confirmDeleteAccount() {
        val dialog = dialog(R.layout.dialog_account_delete)
        dialog.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The confirm dialog is closed before the call starts, so a failure leaves only a
            // toast.
            dialog.dismiss()
            lifecycleScope.launch {
                try {
                    if (RetrofitClient.getApiService(this@AccountAndSecurityActivity).deleteAccount().isSuccessful) {
                        toast(getString(R.string.account_delete_success))
                        // As MyFragment's logout: user and token cleared, then a new task from the splash.
                        UserManager.clearUser(this@AccountAndSecurityActivity)
                        TokenManager(this@AccountAndSecurityActivity).clearToken()
                        startActivity(Intent(this@AccountAndSecurityActivity, SplashActivity::class.java).apply {
                            // NEW_TASK with CLEAR_TASK drops every screen of the old task, so Back
                            // cannot return to a signed-in screen.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        })
                        finish()
                    } else {
                        toast(getString(R.string.account_delete_failed))
                    }
                } catch (e: Exception) {
                    toast(getString(R.string.account_delete_failed))
                }
            }
        }
        dialog.show()
    }

    // A dialog on one of the account layouts; its cancel button closes it.
    private fun dialog(layout: Int): Dialog {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The null-safe lookup lets layouts without a btn_cancel use this helper; they simply get
        // no cancel listener.
        dialog.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener { dialog.dismiss() }
        return dialog
    }

    // Runs a back-end call in this screen's scope; a failed connection shows the network error.
    private fun request(call: suspend (ApiService) -> Unit) {
        lifecycleScope.launch {
            try {
                call(RetrofitClient.getApiService(this@AccountAndSecurityActivity))
            } catch (e: Exception) {
                toast(getString(R.string.network_error))
            }
        }
    }

    /**
     * With no stored user nothing is saved, so a change made while signed out touches only the
     * back end.
     */
    private fun updateStoredUser(change: (User) -> User) {
        UserManager.getUser(this)?.let { UserManager.saveUser(this, change(it)) }
    }

    private fun toast(text: String) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows each avatar from signUrl but reports the whole item on tap, and updateAvatar then
     * saves its avatarUrl. The displayed URL and the saved URL are separate fields.
     */
    private class AvatarAdapter(
        private val avatars: List<AvatarItem>,
        private val onPick: (AvatarItem) -> Unit
    ) : RecyclerView.Adapter<AvatarAdapter.AvatarViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder =
            AvatarViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_avatar, parent, false) as ImageView)

        override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
            val avatar = avatars[position]
            // A load failure shows default_avatar, and every image is cropped to a circle.
            Glide.with(holder.image).load(avatar.signUrl).error(R.drawable.default_avatar).circleCrop().into(holder.image)
            holder.image.setOnClickListener { onPick(avatar) }
        }

        override fun getItemCount(): Int = avatars.size

        class AvatarViewHolder(val image: ImageView) : RecyclerView.ViewHolder(image)
    }
}
