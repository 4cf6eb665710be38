/*
 * Wraps a list of ProductCategory items under the capitalised field Products.
 */
package com.welrato.app.http.model

data class ProductCategoryData(
    val Products: List<ProductCategory>,
)
