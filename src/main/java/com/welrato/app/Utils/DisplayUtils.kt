package com.welrato.app.Utils

import android.content.res.Resources

/**
 * Converts this many dp to whole pixels with the display's density.
 */
fun Int.getDp(): Int = (this * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
