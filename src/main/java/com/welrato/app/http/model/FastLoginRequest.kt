/*
 * Fast-login request body carrying an accesstoken, under that same JSON key, and a token.
 */
package com.welrato.app.http.model

import com.google.gson.annotations.SerializedName

data class FastLoginRequest(
    @SerializedName("accesstoken") val accesstoken: String,
    val token: String
)
