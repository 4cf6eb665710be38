/*
 * Refreshes the access token when OkHttp reports an authentication challenge and replays the
 * failed request with a Bearer header. authenticate reads the refresh token from user_prefs and
 * calls refreshAccessToken, which stores the new pair back into user_prefs, then reads the access
 * token with getValidToken.
 */
package com.welrato.app.http

import android.content.Context
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

class TokenAuthenticator(
    private val context: Context,
    private val apiService: ApiService // Retrofit 接口
) : Authenticator {

    /**
     * responseCount gives 1 for the first 401, 2 after one replay and 3 after two, so at most two
     * refreshes are tried per call before OkHttp gets null and returns the 401.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        // 避免重复请求（3次以上直接失败）
        if (responseCount(response) >= 3) return null

        val tokenPrefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        val refreshToken = tokenPrefs.getString("refreshToken", null) ?: return null

        return runBlocking {
            if (refreshAccessToken(refreshToken)) {
                val newToken = getValidToken()
                if (newToken != null) {
                    response.request.newBuilder()
                        .header("Authorization", "Bearer $newToken")
                        .build()
                } else null
            } else null
        }
    }

    private suspend fun refreshAccessToken(refreshToken: String): Boolean {
        // Network and parsing errors are caught and logged, turning into false so authenticate
        // returns null.
        return try {
            val refreshResponse = apiService.refreshAccessToken(refreshToken)
            // Any 2xx counts as success; if the body is null the stored tokens stay as they were
            // and getValidToken returns the old access token.
            if (refreshResponse.isSuccessful) {
                val body = refreshResponse.body()
                body?.let {
                    val tokenPrefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
                    tokenPrefs.edit().putString("accessToken", it.accessToken).apply()
                    tokenPrefs.edit().putString("refreshToken", it.refreshToken).apply()
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.e("Token refresh failed: ${e.message}")
            false
        }
    }

    private fun getValidToken(): String? {
        val tokenPrefs = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        return tokenPrefs.getString("accessToken", null)
    }

    private fun responseCount(response: Response): Int {
        var count = 1
        var priorResponse = response.priorResponse
        while (priorResponse != null) {
            count++
            priorResponse = priorResponse.priorResponse
        }
        return count
    }
}
