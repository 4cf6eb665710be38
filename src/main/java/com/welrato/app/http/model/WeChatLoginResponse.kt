/*
 * Login reply whose data is declared non-null, unlike the nullable profile payload.
 */
package com.welrato.app.http.model

data class WeChatLoginResponse(
    val code: Int,
    val msg: String,
    val data: LoginData
)
