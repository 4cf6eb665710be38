/*
 * Handles WeChat SDK callbacks for sign-in and account binding. onCreate builds the API object and
 * passes the launching intent to handleIntent, which calls back onReq or onResp on this activity.
 * In onResp, a denied, cancelled or failed auth shows a toast and finishes. A successful auth
 * starts a coroutine on the activity's main-thread scope, which either binds WeChat to the current
 * account or exchanges the code for a login. Both paths save their results through TokenManager or
 * UserManager and finish in a finally block, and onDestroy cancels the shared Job.
 */
package com.welrato.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.welrato.app.MainActivity
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.TokenManager
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.http.model.User
import com.welrato.app.http.model.WeChatLoginRequest
import com.welrato.app.ui.my.model.UserManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import timber.log.Timber

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null
    /**
     * Parent of every coroutine launched from onResp, so cancelling it in onDestroy also cancels
     * any request still in flight.
     */
    private val job = Job()
    /**
     * The Main dispatcher lets Toast, startActivity and finish be called directly after each
     * suspend call resumes.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)
    private var actionType: String = "login"  // 默认操作为登录

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag("WXEntryActivity").d("onCreate called")
        // 解析 Extra
        actionType = intent.getStringExtra("action_type") ?: "login"
        api = WXAPIFactory.createWXAPI(this, "wx679470ead9073b5e", false)
        if (api != null) {
            // handleIntent reports the result through onReq or onResp on this activity, because it
            // is passed as the handler.
            api!!.handleIntent(intent, this)
            Timber.tag("WXEntryActivity").d("微信API初始化成功")
        } else {
            Timber.tag("WXEntryActivity").e("微信API初始化失败")
            Toast.makeText(this, "微信API初始化失败", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Requests are only logged. Nothing here calls finish, so the activity stays open.
     */
    override fun onReq(req: BaseReq) {
        Timber.tag("WXEntryActivity").d("onReq called, request type: %s", req.type)
    }

    override fun onResp(resp: BaseResp) {
        Timber.tag("WXEntryActivity").d("onResp called, resp type: %s", resp.type)
        // Only auth responses are handled; any other response type finishes the activity at once.
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            // The type check above is what makes this cast succeed.
            val authResp = resp as SendAuth.Resp
            Timber.tag("WXEntryActivity").d("onResp errCode: %s", authResp.errCode)
            val state = authResp.state
            Timber.tag("WXEntryActivity").d("授权回调 state: %s", state)
            when (authResp.errCode) {
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    Timber.tag("WXEntryActivity").d("用户拒绝授权")
                    Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_SHORT).show()
                    finish()
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    Timber.tag("WXEntryActivity").d("用户取消授权")
                    Toast.makeText(this, "用户取消授权", Toast.LENGTH_SHORT).show()
                    finish()
                }
                BaseResp.ErrCode.ERR_OK -> {
                    val code = authResp.code
                    Timber.tag("WXEntryActivity").d("授权成功，state: %s", state)
                    // The activity is not finished on this branch. Each suspend helper finishes it
                    // in its own finally block once the request completes or throws.
                    coroutineScope.launch {
                        // state is echoed back from the original auth request. This literal
                        // selects binding, and any other value, including null, selects login.
                        if (state == "wechat_sdk_demo_bind") {
                            bindWeChatToCurrentUser(code)
                        } else {
                            sendCodeToServer(code)
                        }
                    }
                }
                else -> {
                    Timber.tag("WXEntryActivity").d("授权失败: %s", authResp.errStr)
                    Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        } else {
            Timber.tag("WXEntryActivity").d("未知的响应类型")
            finish()
        }
    }

    /**
     * Posts the code to the bind endpoint. On success it fetches the full profile and replaces the
     * stored user. If the profile call fails, the stored user is left as it was, but the success
     * toast has already been shown.
     */
    private suspend fun bindWeChatToCurrentUser(code: String) {
        try {
            val apiService = RetrofitClient.getApiService(this)
            val bindResponse = apiService.bindWeChat(WeChatLoginRequest(code))
            if (bindResponse.isSuccessful && bindResponse.body() != null) {
                Toast.makeText(this, "微信绑定成功", Toast.LENGTH_SHORT).show()

                // 获取并保存最新用户信息
                val profileResponse = apiService.getUserProfileFull()
                if (profileResponse.isSuccessful && profileResponse.body()?.data != null) {
                    val userData = profileResponse.body()!!.data
                    // Arguments are positional. The null and "" slots cover fields this profile
                    // does not supply, and each null profile field gets a fallback, such as a null
                    // email becoming "".
                    val newUser = User(
                        userData?.dplID ?: "未知ID",    // ✅ 服务器返回 dplID
                        null,
                        userData?.username ?: "默认用户名",
                        userData?.avatarUrl ?: "",
                        userData?.wxcode ?: "",
                        userData?.email ?: "",
                        userData?.phone ?: "",
                        "",
                        null
                    )
                    UserManager.saveUser(this, newUser)
                }
            } else {
                Toast.makeText(this, "微信绑定失败", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Toast.makeText(this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
        } finally {
            // Runs on success, on failure and after an exception, so every bind attempt closes the
            // activity.
            finish()
        }
    }

    /**
     * Exchanges the code for tokens and a user. It saves both, then opens MainActivity.
     */
    private suspend fun sendCodeToServer(code: String) {
        try {
            Log.d("WXEntryActivity", "发送授权码到服务器")
            val apiService = RetrofitClient.getApiService(this)
            val loginRequest = WeChatLoginRequest(code)
            val response = apiService.loginWithWeChat(loginRequest)
            Log.d("WXEntryActivity", "收到后端响应，状态码: ${response.code()}")
            if (response.isSuccessful) {
                val loginResponse = response.body()
                // A successful response with a null body skips saving and navigation; the finally
                // block still finishes the activity.
                loginResponse?.let { data ->
                    Log.d("WXEntryActivity", "登录成功，开始保存用户信息和Token")
                    val token = data.data.tokenList
                    val user = data.data.user
                    Log.d("WXEntryActivity", "user.wxCode = ${user.wxCode}")

                    Log.d("WXEntryActivity", "准备保存用户信息: $user")
                    // The token is stored before the user, and both are stored before MainActivity
                    // starts.
                    TokenManager(this).saveToken(
                        TokenResponse(
                            accessToken = token.accessToken,
                            refreshToken = token.refreshToken,
                            tokenType = token.tokenType,
                            accessTokenExp = token.accessTokenExp,
                        )
                    )
                    // 保存用户信息到 UserManager
                    UserManager.saveUser(this, user)
                    Log.d("WXEntryActivity", "保存用户信息完成")
                    Log.d("WXEntryActivity", "用户信息保存成功，跳转到主界面")
                    startActivity(Intent(this, MainActivity::class.java)) // 跳转到主界面
                    finish()
                }
            } else {
                // The raw error body is put into the toast as it is, or "未知错误" if there is none.
                val errorBody = response.errorBody()?.string() ?: "未知错误"
                Log.e("WXEntryActivity", "微信登录失败: $errorBody")
                Toast.makeText(this, "登录失败，请稍后再试: $errorBody", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e("WXEntryActivity", "发送授权码时发生异常: ${e.message}")
            Toast.makeText(this, "哦豁，网络错误稍后再试", Toast.LENGTH_SHORT).show()
        } finally {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending bind or login coroutine, so its result handling and finish do not
        // run after destruction.
        job.cancel()
        Timber.tag("WXEntryActivity").d("onDestroy called")
    }
}
