/*
 * Registration payload that bundles the registered User with its TokenList.
 */
package com.welrato.app.http.model

data class RegisterData(
    val user: User,
    val tokenList: TokenList
)
