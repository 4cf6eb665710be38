/*
 * Response envelope pairing a numeric code and message with a list of ProductCategory entries.
 */
package com.welrato.app.http.model

data class ProductCategoryResponse(
    val code: Int,
    val msg: String,
    val data: List<ProductCategory>
)
