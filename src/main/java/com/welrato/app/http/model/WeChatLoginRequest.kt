package com.welrato.app.http.model

/**
 * The authorization code WeChat handed back; bindWeChat sends the same body.
 */
data class WeChatLoginRequest(
    val code: String
)
