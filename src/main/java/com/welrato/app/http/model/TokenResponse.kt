/*
 * Token set as returned by the refresh endpoint and stored by saveToken.
 */
package com.welrato.app.http.model

data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val accessTokenExp: Long
)
