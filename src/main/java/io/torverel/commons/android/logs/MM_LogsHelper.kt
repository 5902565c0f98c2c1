/*
 * Static entry points that forward log, error, save and clear requests to the shared LogsHandler.
 * Each one does nothing unless LogPreferences reports logging as enabled. setupCrashLogs stores
 * that flag and installs the crash handler.
 */
package io.torverel.commons.android.logs

import android.content.Context
import java.io.PrintWriter
import java.io.StringWriter

/**
 * Entry points for logging.
 * If logs are disabled, we don't store the logs
 */
object MM_LogsHelper {
    @JvmStatic
    fun addLogMessage(context: Context, tag: String, message: String) {

        if (LogPreferences.isLogsEnabled(context)) {
            val logsHandler = LogsHandler.getInstance(context)
            logsHandler.addLogMessage(tag, LogsHandler.LEVEL_INFO, message)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun addErrorLogMessage(context: Context, tag: String, message: String = "Non-fatal crash", e:Throwable? = null) {

        if (LogPreferences.isLogsEnabled(context)) {
            var msg = message
            if(e != null) {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                e.printStackTrace(pw)
                msg += ": $sw"
            }
            val logsHandler = LogsHandler.getInstance(context)
            logsHandler.addLogMessage(tag, LogsHandler.LEVEL_ERROR, msg)
        }
    }

    @JvmStatic
    fun clearLogs(context: Context) {
        if (LogPreferences.isLogsEnabled(context)) {
            val logsHandler = LogsHandler.getInstance(context)
            logsHandler.clearLogs()
        }
    }

    @JvmStatic
    fun saveLogs(context: Context) {
        if (LogPreferences.isLogsEnabled(context)) {
            val logsHandler = LogsHandler.getInstance(context)
            logsHandler.saveLogs()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setupCrashLogs(context: Context, enable: Boolean, handler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()) {
        LogPreferences.setLogsEnabled(context, enable)

        if (enable) {
            Thread.setDefaultUncaughtExceptionHandler(
                MM_CrashHandler(
                    context,
                    handler
                )
            )
            // Writes out any batch already queued. Disabling only stores the flag and leaves an
            // installed handler in place.
            saveLogs(context)
        }
    }

}
