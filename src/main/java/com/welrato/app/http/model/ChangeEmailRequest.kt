/*
 * Email-change request body, where the code property goes out under the JSON key msg.
 */
package com.welrato.app.http.model

import com.google.gson.annotations.SerializedName

data class ChangeEmailRequest(
    val email: String,
    @SerializedName("msg") val code: String
)
