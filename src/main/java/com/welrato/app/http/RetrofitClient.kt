/*
 * Lazily builds one Retrofit instance and hands out ApiService implementations backed by it.
 * Requests pass the logging interceptor, then authInterceptor, which adds the stored access token,
 * then the network-level cache interceptor; a 401 reaches tokenAuthenticator, which refreshes
 * through TokenManager and replays the request with the new token. The Context from the first call
 * is captured by the interceptors for as long as the instance lives, and later calls reuse that
 * client.
 */
package com.welrato.app.http

import android.content.Context
import android.util.Log
import com.welrato.app.http.model.TokenManager
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private const val BASE_URL = "https://api-qa.app.example:8889/"

    // The system property "welrato.baseUrl" points the app at another back end, such as the
    // stand-in on this machine.
    private val baseUrl: String get() = System.getProperty("welrato.baseUrl") ?: BASE_URL

    private var retrofit: Retrofit? = null

    fun getApiService(context: Context): ApiService {
        if (retrofit == null) {
            // HEADERS logs request and response lines and headers, never bodies, which carry
            // tokens, codes and user data. The Authorization value is masked in the log.
            val loggingInterceptor = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.HEADERS
                redactHeader("Authorization")
            }

            val cacheControlInterceptor = Interceptor { chain ->
                val original = chain.request()
                // 强制不从缓存读，每次都走网络
                val request = original.newBuilder()
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build()
                val response = chain.proceed(request)
                // 给服务器响应加上不缓存的提示
                response.newBuilder()
                    .header("Cache-Control", "no-store")
                    .removeHeader("Pragma")
                    .build()
            }

            val authInterceptor = Interceptor { chain ->
                val original = chain.request()
                val requestBuilder = original.newBuilder()
                val sharedPrefs = context.getSharedPreferences("token_prefs", Context.MODE_PRIVATE)
                val accessToken = sharedPrefs.getString("accessToken", null)
                Log.d(
                    "RetrofitClient",
                    "accessToken in interceptor: ${if (accessToken.isNullOrEmpty()) "absent" else "present"}"
                )
                if (!accessToken.isNullOrEmpty()) {
                    // The stored value goes in as is, with no Bearer prefix; the authenticator's
                    // replay likewise sets the raw token.
                    requestBuilder.addHeader("Authorization", accessToken)
                }
                chain.proceed(requestBuilder.build())
            }

            val tokenAuthenticator = object : Authenticator {
                override fun authenticate(route: Route?, response: Response): Request? {
                    // 尝试刷新 token
                    val tokenManager = TokenManager(context)
                    // Returning null tells OkHttp to stop and hand the 401 response to the caller;
                    // that happens when no refresh token is stored or the refresh does not yield a
                    // token.
                    val refreshToken = tokenManager.getRefreshToken() ?: return null

                    // runBlocking bridges the suspend refresh into OkHttp's synchronous callback,
                    // blocking the calling network thread until it finishes.
                    return runBlocking {
                        val result = tokenManager.refreshAccessToken(refreshToken)
                        if (result) {
                            val newToken = tokenManager.getValidToken()?.accessToken
                            if (newToken != null) {
                                // 重新构建请求并返回
                                return@runBlocking response.request.newBuilder()
                                    .header("Authorization", newToken)
                                    .build()
                            }
                        }
                        null
                    }
                }
            }

            // Logging is added before authInterceptor, so it logs each request as the caller built
            // it, before Authorization is attached; the cache interceptor is a network
            // interceptor, so it sees requests as they go on the wire, including replays from the
            // authenticator.
            val okHttpClient = OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(authInterceptor)
                .addNetworkInterceptor(cacheControlInterceptor)
                .authenticator(tokenAuthenticator)
                .build()

            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }

        // A new proxy is created on each call, but all share the cached Retrofit and its OkHttp
        // client.
        return retrofit!!.create(ApiService::class.java)
    }
}
