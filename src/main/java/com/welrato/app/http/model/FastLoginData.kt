/*
 * Login result in which the user and the token list may each be null.
 */
package com.welrato.app.http.model

data class FastLoginData(
    val user: User?,
    val tokenList: TokenList?
)
