/*
 * Holds a single OpenId, and the capitalised property name itself is the JSON key.
 */
package com.welrato.app.http.model

data class BindWeChatResponse(
    val OpenId: String
)
