/*
 * Fast-login response envelope whose data may be null, so callers must check before reading.
 */
package com.welrato.app.http.model

data class FastLoginResponse(
    val code: Int,
    val msg: String,
    val data: FastLoginData?
)
