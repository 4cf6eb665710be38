/*
 * Response envelope with a status code and message, wrapping the accepted feedback data.
 */
package com.welrato.app.http.model

data class AcceptedFeedbackResponse(
    val code: Int,
    val msg: String,
    val data: AcceptedFeedbackData
)
