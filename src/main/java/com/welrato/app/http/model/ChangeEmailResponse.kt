/*
 * Email-change response envelope whose data is untyped and may be null.
 */
package com.welrato.app.http.model

data class ChangeEmailResponse(
    val code: Int,
    val msg: String,
    val data: Any?
)
