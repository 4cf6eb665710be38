/*
 * Response envelope wrapping a single RegisterData payload with a code and message.
 */
package com.welrato.app.http.model

data class RegisterResponse(
    val code: Int,
    val msg: String,
    val data: RegisterData
)
