// Replacement for the TapTap kit's KitLog (the kit is not served anywhere): logs through android.util.Log.
package com.taptap.sdk.kit.internal

import android.util.Log

object KitLog {
    fun error(tag: String, throwable: Throwable? = null) {
        Log.e(tag, throwable?.message, throwable)
    }
}
