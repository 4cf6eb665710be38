/*
 * Request body holding only a phone number, whose JSON key stays phone even if the property is
 * renamed.
 */
package com.welrato.app.http.model

import com.google.gson.annotations.SerializedName

data class SendSmsCodeRequest(
    // 手机号（请求体字段名：phone）
    @SerializedName("phone") val phone: String,
)
