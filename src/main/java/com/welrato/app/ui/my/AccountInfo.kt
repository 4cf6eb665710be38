/*
 * Holds one account row: its label, its displayed value and an extra info string.
 */
package com.welrato.app.ui.my

data class AccountInfo(val title: String, val value: String, val info: String)
