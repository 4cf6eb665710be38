/*
 * Holds a single username string as a one-field data class.
 */
package com.welrato.app.http.model

data class UsernameData(
    val username: String
)
