/*
 * Request body that carries a phone number and a msg value for binding.
 */
package com.welrato.app.http.model

data class BindPhoneRequest(
    val phone: String,
    val msg: String
)
