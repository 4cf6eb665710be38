/*
 * Pairs a feedback content string with its tag; both are non-null.
 */
package com.welrato.app.http.model

data class FeedbackRequest(
    val content: String,
    val tag: String,
)
