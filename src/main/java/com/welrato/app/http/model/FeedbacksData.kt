/*
 * Wraps a list of Feedback entries under a single feedbacks field.
 */
package com.welrato.app.http.model

data class FeedbacksData(val feedbacks: List<Feedback>)
