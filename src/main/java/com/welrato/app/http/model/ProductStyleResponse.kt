/*
 * Response envelope carrying a list of ProductStyle entries beside the code and message.
 */
package com.welrato.app.http.model

data class ProductStyleResponse(
    val code: Int,
    val msg: String,
    val data: List<ProductStyle>
)
