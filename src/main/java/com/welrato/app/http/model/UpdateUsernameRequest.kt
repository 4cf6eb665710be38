/*
 * Body that AccountAndSecurityActivity sends to updateUsername, holding the trimmed, non-empty
 * name.
 */
package com.welrato.app.http.model

data class UpdateUsernameRequest(
    val username: String
)
