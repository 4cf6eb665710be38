/*
 * Token bundle holding access and refresh tokens, their type and the access-token expiry as a
 * Long.
 */
package com.welrato.app.http.model

data class TokenList(
    val accessToken: String,
    val refreshToken: String,
    val tokenType: String,
    val accessTokenExp: Long
)
