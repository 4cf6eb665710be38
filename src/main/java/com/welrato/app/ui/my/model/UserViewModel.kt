/*
 * Fetches the full profile in viewModelScope and publishes it as a User through LiveData. Missing
 * IDs and names become fixed fallback text, and a missing avatar becomes an empty string. A failed
 * or empty reply only logs or returns, so observers keep the last value. The factory builds the
 * model with the context it was given, and the API client is created from that context.
 */
package com.welrato.app.ui.my.model

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.welrato.app.http.RetrofitClient
import com.welrato.app.http.model.User
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the profile that the back end last sent (user/profile/full); a failed fetch leaves it as
 * it was.
 */
class UserViewModel(private val context: Context) : ViewModel() {
    /**
     * Mutable only inside the model; observers get the read-only view from getUser.
     */
    private val user = MutableLiveData<User>()

    fun getUser(): LiveData<User> = user

    fun fetchUserProfile() {
        viewModelScope.launch {
            try {
                val response = RetrofitClient.getApiService(context).getUserProfileFull()
                val data = response.body()?.data
                // Both a successful HTTP status and non-null data are needed; otherwise nothing is
                // posted and the old value stays.
                if (response.isSuccessful && data != null) {
                    // The coroutine runs on the main thread, so value can be set directly rather
                    // than through postValue.
                    user.value = User(
                        dplID = data.dplID ?: "未知ID",
                        username = data.username ?: "默认用户名",
                        avatarUrl = data.avatarUrl ?: "",
                        wxCode = data.wxcode,
                        email = data.email,
                        phone = data.phone
                    )
                }
            } catch (e: Exception) {
                // An exception is only logged; observers get no error state.
                Timber.tag("UserViewModel").e(e, "Failed to fetch user profile")
            }
        }
    }
}

/**
 * create ignores modelClass and always returns a UserViewModel, so this factory serves that class
 * only.
 */
class UserViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = UserViewModel(context) as T
}
