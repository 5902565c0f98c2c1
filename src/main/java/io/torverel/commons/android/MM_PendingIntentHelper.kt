/*
 * Adds FLAG_MUTABLE or FLAG_IMMUTABLE to PendingIntent flags on Android 12+, where one is
 * required, and returns the flags unchanged below that.
 */
package io.torverel.commons.android

import android.app.PendingIntent
import android.os.Build

object MM_PendingIntentHelper {
    @JvmStatic
    @JvmOverloads
    fun appendMutabilityFlag(
        flags: Int,
        mutable: Boolean = false,
    ): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags or if (mutable) PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_IMMUTABLE
        } else {
            flags
        }
    }
}
