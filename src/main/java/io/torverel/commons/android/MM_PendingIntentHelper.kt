package io.torverel.commons.android

import android.os.Build

object MM_PendingIntentHelper {
    @JvmStatic
    @JvmOverloads
    fun appendMutabilityFlag(
        flags: Int,
        mutable: Boolean = false,
    ): Int {
        // Below API 31 mutability flags do not exist, so flags pass through unchanged.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_MUTABLE or FLAG_IMMUTABLE
            flags or if (mutable) 33554432 else 67108864
        } else {
            flags
        }
    }
}
