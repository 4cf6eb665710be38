package com.welrato.app.http.model

import com.google.gson.annotations.SerializedName

// 短信登录请求
data class SmsLoginRequest(
    // 手机号（后端字段名：phone）
    val phone: String,
    // 验证码（后端字段名：msg）
    @SerializedName("msg") val code: String,
)
