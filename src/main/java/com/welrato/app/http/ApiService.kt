/*
 * Declares the Retrofit endpoints the app calls: phone, fast, WeChat and email login, token
 * refresh, profile and avatar edits, account bindings, feedback, and product lookups. Retrofit
 * builds the implementation from these annotations, and RetrofitClient supplies the OkHttp client
 * that attaches the access token. Every method is a suspend function returning Response, so a
 * non-2xx status comes back as a value to check with isSuccessful instead of as an exception, and
 * body() is then null.
 */
package com.welrato.app.http

import com.welrato.app.http.model.AcceptedFeedbackResponse
import com.welrato.app.http.model.AvatarListResponse
import com.welrato.app.http.model.BaseResponse
import com.welrato.app.http.model.BindPhoneRequest
import com.welrato.app.http.model.BindWeChatResponse
import com.welrato.app.http.model.ChangeEmailRequest
import com.welrato.app.http.model.ChangeEmailResponse
import com.welrato.app.http.model.FastLoginRequest
import com.welrato.app.http.model.FastLoginResponse
import com.welrato.app.http.model.FeedbackRequest
import com.welrato.app.http.model.FeedbackResponse
import com.welrato.app.http.model.LoginResponse
import com.welrato.app.http.model.ProductCategoryResponse
import com.welrato.app.http.model.ProductStyleResponse
import com.welrato.app.http.model.RegisterResponse
import com.welrato.app.http.model.SendSmsCodeRequest
import com.welrato.app.http.model.SmsLoginRequest
import com.welrato.app.http.model.TokenResponse
import com.welrato.app.http.model.UpdateAvatarRequest
import com.welrato.app.http.model.UpdateUsernameRequest
import com.welrato.app.http.model.UpdateUsernameResponse
import com.welrato.app.http.model.UserProfileFullResponse
import com.welrato.app.http.model.WeChatLoginRequest
import com.welrato.app.http.model.WeChatLoginResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {
    /**
     * The reply is typed BaseResponse<Any?>, so any payload is parsed into generic Gson maps,
     * lists or primitives rather than a model class.
     */
    @POST("/dpl/v1/auth/verifyCode/phone")
    suspend fun sendSmsCode(@Body body: SendSmsCodeRequest): Response<BaseResponse<Any?>>
    @POST("/dpl/v1/auth/login/phone")
    suspend fun smsLogin(@Body body: SmsLoginRequest): Response<LoginResponse>
    @POST("/dpl/v1/auth/login/fast")
    suspend fun oneKeyLogin(@Body body: FastLoginRequest): Response<FastLoginResponse>
    /**
     * Sent form-encoded with a single refreshToken field, not as JSON; TokenAuthenticator calls
     * this when a request meets an authentication challenge.
     */
    @FormUrlEncoded
    @POST("/dpl/v1/auth/refresh")
    suspend fun refreshAccessToken(@Field("refreshToken") refreshToken: String): Response<TokenResponse>
    // 获取用户信息
    @GET("/dpl/v1/user/profile/full")
    suspend fun getUserProfileFull(
    ): Response<UserProfileFullResponse>

    @PUT("/dpl/v1/user/profile/username")
    suspend fun updateUsername(
        @Body request: UpdateUsernameRequest
    ): Response<UpdateUsernameResponse>

    @POST("/dpl/v1/auth/login/wechat")
    suspend fun loginWithWeChat(
        @Body wxCodeRequest: WeChatLoginRequest
    ): Response<WeChatLoginResponse>

    // 获取头像列表
    @GET("/dpl/v1/user/avatars")
    suspend fun getAvatarList(): Response<AvatarListResponse>

    @PUT("/dpl/v1/user/bind/email")
    suspend fun changeEmail(@Body body: ChangeEmailRequest): Response<ChangeEmailResponse>

    @PUT("/dpl/v1/user/bind/phone")
    suspend fun bindPhone(@Body request: BindPhoneRequest): Response<BaseResponse<Any?>>

    // 绑定微信（使用 WeChatLoginRequest 作为请求体）
    @POST("/dpl/v1/user/bind/wechat")
    suspend fun bindWeChat(@Body request: WeChatLoginRequest): Response<BindWeChatResponse>

    // 解绑微信
    @DELETE("/dpl/v1/user/bind/wechat")
    suspend fun unbindWeChat(): Response<BaseResponse<Any?>>

    // 删除账户
    @DELETE("/dpl/v1/user/profile")
    suspend fun deleteAccount(): Response<Any?>

    /**
     * This posts to the email login path, and both values go as form fields, the code under the
     * name msg.
     */
    @POST("/dpl/v1/auth/login/email")
    @FormUrlEncoded
    suspend fun registerWithEmail(
        @Field("email") email: String,
        @Field("msg") verificationCode: String
    ): Response<RegisterResponse>

    // 发送邮箱验证码
    @GET("dpl/v1/auth/verifyCode/email/{email}")
    suspend fun sendEmailVerificationCode(
        @Path("email") email: String
    ): Response<BaseResponse<Any?>>
    // 更新用户头像
    @PUT("/dpl/v1/user/avatars")
    suspend fun updateAvatar(
        @Body body: UpdateAvatarRequest
    ): Response<Unit>
    /**
     * Paths without a leading slash resolve against the base URL's path, while those with one
     * replace it; with a base URL that ends at the host, both forms reach the same address.
     * current fills one path segment, and lang is cn when the caller leaves it out.
     */
    @GET("dpl/v1/products/{current}")
    suspend fun getProductCategories(
        @Path("current") current: String,
        @Query("lang") lang: String = "cn"
    ): Response<ProductCategoryResponse>
    // 提交反馈
    @POST("/dpl/v1/feedbacks")
    suspend fun submitFeedback(
        @Body feedbackRequest: FeedbackRequest
    ): Response<FeedbackResponse>
    /**
     * Retrofit drops a query parameter whose value is null, so a call with no arguments sends
     * neither page nor pageSize.
     */
    @GET("/dpl/v1/feedbacks/accepted")
    suspend fun getAcceptedFeedbacks(
        @Query("page") page: Int? = null,       // 页码，可选
        @Query("pageSize") pageSize: Int? = null // 每页数量，可选
    ): Response<AcceptedFeedbackResponse>
    /**
     * productId fills a single path segment that Retrofit encodes, so a slash in it does not add a
     * segment; lang defaults to cn as above.
     */
    @GET("dpl/v1/productsStyle/{productId}")
    suspend fun getProductStyles(
        @Path("productId") productId: String,
        @Query("lang") lang: String = "cn"
    ): Response<ProductStyleResponse>
}
