package com.welrato.app.http.model

// 登录响应模型
data class LoginResponse(
    val code: Int,
    val msg: String,
    val data: LoginData,
)
