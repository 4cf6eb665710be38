package com.welrato.app.http.model

/**
 * The full profile; the back end names the WeChat binding "wxcode" here.
 */
data class UserProfileFullResponse(
    val code: Int,
    val msg: String,
    val data: UserProfileFullData?
)

data class UserProfileFullData(
    val dplID: String?,
    val username: String?,
    val avatarUrl: String?,
    val email: String?,
    val wxcode: String?,
    val phone: String?
)
