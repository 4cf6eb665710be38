/*
 * Stores the signed-in User in the private user_prefs file, one string key per field, and reads it
 * back. Only six fields are written; password, token and tokenTime are never stored, so getUser
 * returns them as null. A stored dplID marks a signed-in user. clearUser removes every key, and
 * afterwards getUser returns null.
 */
package com.welrato.app.ui.my.model

import android.content.Context
import com.welrato.app.http.model.User

/**
 * Keeps the signed-in user in the "user_prefs" file, one key a field, the keys that
 * ChangeEmailActivity also writes.
 */
object UserManager {
    private const val PREFS = "user_prefs"

    fun saveUser(context: Context, user: User) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().apply {
            putString("dplID", user.dplID)
            putString("username", user.username)
            putString("avatarUrl", user.avatarUrl)
            putString("wxCode", user.wxCode)
            putString("email", user.email)
            putString("phone", user.phone)
            // apply writes asynchronously, but a getUser call in the same process right after sees
            // the new values.
            apply()
        }
    }

    /**
     * Returns null when no user is stored.
     */
    fun getUser(context: Context): User? {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Without a dplID no user is returned, even if other keys remain.
        val dplID = prefs.getString("dplID", null) ?: return null
        return User(
            dplID = dplID,
            username = prefs.getString("username", null) ?: "",
            avatarUrl = prefs.getString("avatarUrl", null) ?: "",
            wxCode = prefs.getString("wxCode", null),
            email = prefs.getString("email", null),
            phone = prefs.getString("phone", null)
        )
    }

    fun clearUser(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }
}
