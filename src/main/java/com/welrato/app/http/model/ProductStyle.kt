/*
 * Pairs a product name with an avatar URL that may be null, so callers must handle its absence.
 */
package com.welrato.app.http.model

data class ProductStyle(
    val productName: String,
    val styleAvatarUrl: String?
)
