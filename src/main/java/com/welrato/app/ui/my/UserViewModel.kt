/*
 * Holds a username, avatar and userId as MutableLiveData that screens sharing this ViewModel can
 * set and observe.
 */
package com.welrato.app.ui.my

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class UserViewModel : ViewModel() {
    val username = MutableLiveData<String>()
    val avatar = MutableLiveData<String>()
    val userId = MutableLiveData<String>()
}
