/*
 * Request body carrying the single avatar URL to set.
 */
package com.welrato.app.http.model

data class UpdateAvatarRequest(
    val avatarUrl: String
)
