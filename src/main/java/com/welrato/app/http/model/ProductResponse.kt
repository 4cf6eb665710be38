/*
 * Response envelope whose data field carries one ProductData object rather than a list.
 */
package com.welrato.app.http.model

data class ProductResponse(
    val code: Int,
    val msg: String,
    val data: ProductData
)
