package com.welrato.app.http.model

/**
 * The signed-in user as the back end sends it with a login and as UserManager stores it.
 */
data class User(
    val dplID: String,
    val password: String? = null,
    val username: String,
    val avatarUrl: String,
    val wxCode: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val token: String? = null,
    val tokenTime: Long? = null
)
