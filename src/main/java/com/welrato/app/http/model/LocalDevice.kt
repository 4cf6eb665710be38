/*
 * Identifies a device by its fixed mac; name, connected and rssi can change, and rssi defaults to
 * null.
 */
package com.welrato.app.http.model

data class LocalDevice(val mac: String, var name: String, var connected: Boolean, var rssi: Int? = null)
