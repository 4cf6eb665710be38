/*
 * Response envelope whose data is a list of avatar items, each pairing two URLs.
 */
package com.welrato.app.http.model

data class AvatarListResponse(
    val code: Int,
    val msg: String,
    val data: List<AvatarItem>
)
