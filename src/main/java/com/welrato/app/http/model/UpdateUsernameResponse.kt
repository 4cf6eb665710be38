/*
 * Response envelope pairing a numeric code and message with a UsernameData payload.
 */
package com.welrato.app.http.model

data class UpdateUsernameResponse(
    val code: Int,
    val msg: String,
    val data: UsernameData
)
