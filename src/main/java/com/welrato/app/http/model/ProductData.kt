/*
 * Payload holding a Products list alongside a single integer order value.
 */
package com.welrato.app.http.model

data class ProductData(
    val Products: List<Product>,
    val order: Int
)
