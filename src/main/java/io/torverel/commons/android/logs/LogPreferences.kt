/*
 * Reads and writes one boolean in the private mm_logs preferences file. Writes use apply, so they
 * show at once in memory and reach disk in the background.
 */
package io.torverel.commons.android.logs

import android.content.Context

/**
 * Whether logs are kept, stored in the app's private preferences; off until enabled.
 */
object LogPreferences {

    private const val FILE_NAME = "mm_logs"
    private const val LOGS_ENABLED = "logsEnabled"

    @JvmStatic
    fun isLogsEnabled(context: Context): Boolean =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(LOGS_ENABLED, false)

    @JvmStatic
    fun setLogsEnabled(context: Context, enabled: Boolean) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putBoolean(LOGS_ENABLED, enabled).apply()
    }
}
