/*
 * One feedback entry: content, tag and feedback_id must be non-null, while every other field may
 * be null.
 */
package com.welrato.app.http.model

data class Feedback(
    val content: String,
    val tag: String,
    val user_id: String?,
    val feedback_id: String,
    val id: String?,
    val user_name: String?,
    val thumbs: Int?,
    val create_at: String?,
)
