/*
 * Chains in front of the previously installed uncaught-exception handler. The crash is recorded
 * first because that handler may end the process; when there was none, the crash is only recorded.
 */
package io.torverel.app.review.util

import android.content.Context
import io.torverel.app.review.MM_AppReviewHelper

/**
 * Records a crash for the review rules (no review is asked for right after a crash), then hands the
 * exception on to the handler that was installed before.
 */
class MM_AppReviewsCrashHandler(
    private val context: Context,
    private val defaultHandler: Thread.UncaughtExceptionHandler?
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        MM_AppReviewHelper.onAppCrashed(context)
        defaultHandler?.uncaughtException(thread, throwable)
    }
}
