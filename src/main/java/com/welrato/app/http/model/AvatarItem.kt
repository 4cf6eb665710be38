/*
 * Pairs an avatar URL with a sign URL, which Gson reads under the JSON key signUrl.
 */
package com.welrato.app.http.model

import com.google.gson.annotations.SerializedName

data class AvatarItem(
    val avatarUrl: String,
    @SerializedName("signUrl") val signUrl: String
)
