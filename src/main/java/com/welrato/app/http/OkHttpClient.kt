/*
 * Builds an OkHttp client that adds a Bearer Authorization header read from app_prefs.
 */
package com.welrato.app.http

import android.content.Context
import okhttp3.Interceptor
import okhttp3.OkHttpClient

fun createOkHttpClient(context: Context): OkHttpClient {
    // Read once when the client is built; every request reuses this value, and none carries the
    // header if it was null.
    val accessToken = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        .getString("accessToken", null)

    return OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder().apply {
                if (accessToken != null) {
                    addHeader("Authorization", "Bearer $accessToken")
                }
            }.build()
            chain.proceed(request)
        }
        .build()
}
