/*
 * Chains in front of the previously installed handler. The error is logged and the logs saved
 * first, since that handler may end the process; when there was none, the exception goes no
 * further.
 */
package io.torverel.commons.android.logs

import android.content.Context

/**
 * Writes an uncaught exception into the logs, saves them, then hands the exception on to the
 * handler that was installed before.
 */
class MM_CrashHandler(
    private val context: Context,
    private val handler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        MM_LogsHelper.addErrorLogMessage(context, "MM_CrashHandler", "Crash", throwable)
        MM_LogsHelper.saveLogs(context)
        handler?.uncaughtException(thread, throwable)
    }
}
