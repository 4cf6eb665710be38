/*
 * Holds a code and message; data is typed Any, so callers must cast it before use.
 */
package com.welrato.app.http.model

data class FeedbackResponse(
    val code: Int,
    val msg: String,
    val data: Any,
)
