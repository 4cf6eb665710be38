package com.welrato.app.http.model

// 商品信息模型
data class Product(
    val product_id: String,
    val product_name: String,
    val product_desc: String,
)
