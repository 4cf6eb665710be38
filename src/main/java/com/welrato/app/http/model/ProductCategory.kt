package com.welrato.app.http.model

// 商品类别模型
data class ProductCategory(
    val productId: String,
    val productName: String,
)
