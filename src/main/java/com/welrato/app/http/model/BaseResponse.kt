/*
 * Generic response envelope with a code and message, where T sets the type of data.
 */
package com.welrato.app.http.model

data class BaseResponse<T>(
    val code: Int,
    val msg: String,
    val data: T
)
