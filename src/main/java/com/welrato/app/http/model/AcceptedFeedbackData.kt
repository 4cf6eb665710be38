/*
 * Holds a list of accepted feedback entries together with a total count.
 */
package com.welrato.app.http.model

data class AcceptedFeedbackData(
    val feedbacks: List<Feedback>,
    val total: Int
)
