/*
 * Stores a token set in private SharedPreferences and decides whether the stored access token is
 * still usable. Expiry comes from the JWT payload's exp claim, or from the separately stored
 * accessTokenExp seconds value when decoding fails. refreshAccessToken calls the API through
 * RetrofitClient, saves the new set on success and wipes all keys on an error response or
 * exception. A mutex-guarded flag lets only one refresh run at a time while other callers wait for
 * it.
 */
package com.welrato.app.http.model

import android.content.Context
import android.util.Base64
import androidx.core.content.edit
import com.welrato.app.http.RetrofitClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.text.Charsets
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import timber.log.Timber

class TokenManager(private val context: Context) {

    private val sharedPreferences = context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE)
    private val tokenRefreshMutex = Mutex()
    /**
     * Volatile so that callers polling outside the mutex see the reset made in the finally block.
     */
    @Volatile
    private var isRefreshing = false

        fun saveToken(token: TokenResponse) {
        sharedPreferences.edit {
            putString("accessToken", token.accessToken)
            putString("refreshToken", token.refreshToken)
            putString("tokenType", token.tokenType)
            putBoolean("isLoggedIn", true)
            // Kept as the fallback expiry, in epoch seconds, for tokens whose payload cannot be
            // decoded.
            putLong("accessTokenExp", token.accessTokenExp)
        }
        Timber.tag("TokenManager").d("Token saved")
    }

        fun getValidToken(): TokenResponse? {
        val accessToken = sharedPreferences.getString("accessToken", null)
        val refreshToken = sharedPreferences.getString("refreshToken", null)
        val tokenType = sharedPreferences.getString("tokenType", "bearer") ?: "bearer"

        Timber.tag("TokenManager").d("Retrieving token: hasAccessToken=${accessToken != null}, hasRefreshToken=${refreshToken != null}, tokenType=$tokenType")

        // Needs both tokens present and the access token unexpired. Otherwise it returns null,
        // which isLoggedIn and waiting refresh callers treat as no session.
        return if (accessToken != null && refreshToken != null && !isTokenExpired(accessToken)) {
            // The rebuilt object carries 0L for accessTokenExp, and the real expiry stays in
            // preferences.
            TokenResponse(accessToken, refreshToken, tokenType, 0L)
        } else {
            Timber.tag("TokenManager").d("Token is invalid or expired")
            null
        }
    }

    fun logTokenExpirationTime(tokenExpirationTimestamp: Long) {
        val expirationDate = convertTimestampToReadableDate(tokenExpirationTimestamp)
        Timber.tag("Token").d("Token expiration time: $expirationDate")
    }

        private fun convertTimestampToReadableDate(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        // Timestamps are epoch seconds, so they are scaled to the milliseconds that Date expects.
        return sdf.format(Date(timestamp * 1000))
    }

        suspend fun refreshAccessToken(refreshToken: String): Boolean {
        // The lock guards only the isRefreshing check-and-set. A caller finding a refresh running
        // polls every 100 ms outside the lock, then reports whether that refresh left a valid
        // token.
        val refreshRunning = tokenRefreshMutex.withLock {
            val running = isRefreshing
            isRefreshing = true
            running
        }
        if (refreshRunning) {
            // Another refresh is in progress; wait for it to finish
            while (isRefreshing) {
                delay(100)
            }
            // Waiters report success from the stored token, not from the other refresh's own
            // result.
            return getValidToken() != null
        }

        return try {
            val apiService = RetrofitClient.getApiService(context)
            val response = apiService.refreshAccessToken(refreshToken)

            if (!response.isSuccessful) {
                Timber.tag("TokenManager").e("Failed to refresh token: ${response.message()}")
                // A rejected refresh wipes every key, so isLoggedIn turns false afterward.
                clearToken()
                false
            } else {
                response.body()?.let {
                    saveToken(it)
                    Timber.tag("TokenManager").d("Token refreshed successfully.")
                    true
                } ?: false
            }
        } catch (e: Exception) {
            Timber.tag("TokenManager").e(e, "Error while refreshing access token")
            clearToken()
            false
        } finally {
            // Runs on every path, including exceptions, so waiting callers can leave their polling
            // loop.
            isRefreshing = false
        }
    }

    fun clearToken() {
        sharedPreferences.edit {
            remove("accessToken")
            remove("refreshToken")
            remove("tokenType")
            remove("isLoggedIn")
            remove("accessTokenExp")
        }
        Timber.tag("TokenManager").d("Token cleared from SharedPreferences")
    }

        fun isLoggedIn(): Boolean {
        val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)
        Timber.tag("TokenManager").d("Is logged in: $isLoggedIn")
        // Needs both the flag and an unexpired token pair, and clearToken removes the flag.
        return isLoggedIn && getValidToken() != null
    }

    fun isTokenExpired(token: String): Boolean {
        val expirationTimeFromToken = getExpirationTimeFromToken(token)
        val storedExpirationTime = sharedPreferences.getLong("accessTokenExp", 0L)
        val currentTime = System.currentTimeMillis() / 1000
        // Elvis binds tighter than >, so the JWT exp is used when it can be decoded, else the
        // stored value. A missing stored value defaults to 0 and counts as expired. Example: with
        // now at 1000 and exp at 900, the result is true.
        return currentTime > expirationTimeFromToken ?: storedExpirationTime
    }

    fun logout() {
        clearToken()
        Timber.tag("TokenManager").d("User logged out and token cleared.")
    }


    fun getExpirationTimeFromToken(token: String): Long? {
            return try {
                val parts = token.split(".")
                // A JWT has a header, a payload and a signature, and anything else yields null so
                // the stored expiry is used.
                if (parts.size != 3) {
                    Timber.tag("TokenManager").e("Invalid token format")
                    return null
                }

                val payload = parts[1]

                val decodedBytes = Base64.decode(payload, Base64.URL_SAFE)
                val decodedString = String(decodedBytes, Charsets.UTF_8)

                val jsonObject = JSONObject(decodedString)
                // Throws if exp is absent or not numeric, and the catch turns that into null.
                val expiration = jsonObject.getLong("exp")

                Timber.tag("TokenManager").d("Token expiration time from JWT: $expiration")
                expiration
            } catch (e: Exception) {
                Timber.tag("TokenManager").e(e, "Error decoding token expiration time")
                null
            }
        }
    fun getRefreshToken(): String? {
        return sharedPreferences.getString("refreshToken", null)
    }

    fun saveExpirationTime(expirationTime: Long) {
        sharedPreferences.edit {
            // Changes only the fallback used when the token's own exp cannot be read.
            putLong("accessTokenExp", expirationTime)
        }
        Timber.tag("TokenManager").d("Token expiration time saved: $expirationTime")
    }
}
