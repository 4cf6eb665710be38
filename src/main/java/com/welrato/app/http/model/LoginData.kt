/*
 * Groups a User with a TokenList; LoginResponse carries this as its data field.
 */
package com.welrato.app.http.model

data class LoginData(
    val user: User,
    val tokenList: TokenList,
)
