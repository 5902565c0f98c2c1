/*
 * Decides, from counters kept by DataProvider and a parsed ReviewConfig, whether to show the
 * five-star rating prompt, launch the Play in-app review flow, or skip. initialize must run first,
 * because it sets the lateinit app and analyticsWrapper and parses the first configuration.
 * Callers record core actions and crashes, ask shouldRequestReview with an action name, then call
 * requestReview. The active ReviewConfig is chosen again from fullConfig by the current
 * core-actions count on each lookup.
 */
package io.torverel.app.review

import android.app.Activity
import android.content.Context

import androidx.fragment.app.FragmentActivity

import com.google.android.play.core.review.ReviewManagerFactory

import io.torverel.app.review.analytics.AnalyticsProvider
import io.torverel.app.review.analytics.AnalyticsWrapper
import io.torverel.app.review.config.App
import io.torverel.app.review.config.ConfigJsonParser
import io.torverel.app.review.config.FullConfig
import io.torverel.app.review.config.ReviewConfig
import io.torverel.app.review.config.getConfigForCoreActionsCounter
import io.torverel.app.review.data.DataProvider
import io.torverel.app.review.ui.BasicFiveStarsRatingPrompt
import io.torverel.app.review.ui.RatingPromptStyle
import io.torverel.app.review.util.MM_AppReviewsCrashHandler
import io.torverel.commons.android.MM_ConnectionUtils

/**
 *  The main entry point for the app reviewer flows.
 */
object MM_AppReviewHelper {

    /**
     * Stays null until a parse succeeds; while null, getConfigForCounter returns null, so
     * requestReview does nothing and shouldRequestReview returns false.
     */
    private var fullConfig: FullConfig? = null
    internal lateinit var app: App
    internal lateinit var analyticsWrapper: AnalyticsWrapper
    /**
     * requestReview calls onPrePromptTriggered, onInAppReviewTriggered or onReviewSkipped itself;
     * the listener is also handed on to BasicFiveStarsRatingPrompt.show.
     */
    interface OnReviewRequestedResultListener {
        fun onPrePromptDismissed()
        fun onPrePromptTriggered()
        fun onInAppReviewTriggered()
        fun onReviewSkipped()
        fun onPrePromptRateClicked()
    }

    @JvmStatic
    fun initialize(
        context: Context,
        app: App,
        configJson: String,
        currentSession: Long,
        analyticsProvider: AnalyticsProvider
    ) {
        MM_AppReviewHelper.app = app
        MM_AppReviewHelper.analyticsWrapper = AnalyticsWrapper(analyticsProvider)
        DataProvider.setCurrentSession(context, currentSession)
        // Unlike updateConfiguration, a parse exception here reaches the caller, after app,
        // analyticsWrapper and the session have already been set.
        fullConfig = ConfigJsonParser.parseJson(configJson)
    }

    /**
     * Any one check puts the pre-prompt on cooldown, and the gaps compare inclusively: with
     * current session 7, last display in session 5 and a cooldown of 2, the gap 2 <= 2 blocks it,
     * while session 8 gives 3 and passes that check.
     */
    private fun isPrePromptOnCoolDown(context: Context, config: ReviewConfig): Boolean {
        return when {
            DataProvider.getPrePromptShowCount(context) >= config.prePromptShowCap -> true
            (DataProvider.getCurrentSession(context) -
                    DataProvider.getLastSessionPrePromptDisplayed(context)) <=
                    config.prePromptSessionsCoolDown -> true
            (DataProvider.getCoreActionsCount(context) -
                    DataProvider.getCoreActionsCountWhenPrePromptWasTriggered(context)) <=
                    config.prePromptCoreActionsCoolDown -> true
            else -> false
        }
    }

    @JvmStatic
    fun onAppCrashed(context: Context) {
        // hasCrashedOnLastSession in shouldRequestReview reads the session stored here.
        DataProvider.setLastSessionWithCrash(context, DataProvider.getCurrentSession(context))
    }

    @JvmStatic
    fun onCoreActionExecuted(context: Context, actionName: String) {
        // This count drives both which ReviewConfig getConfigForCounter picks and the core-actions
        // cooldown.
        DataProvider.increaseCoreActionsCount(context)
    }

    @JvmStatic
    fun requestInAppReview(activity: Activity) {
        // The request is asynchronous, so the completion listener checks the activity's state
        // again before launching.
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        val manager = ReviewManagerFactory.create(activity)
        // A failed task or a null ReviewInfo launches nothing and reports no error.
        manager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful && !activity.isDestroyed && !activity.isFinishing) {
                // We can get the ReviewInfo object
                task.result?.let { reviewInfo ->
                    manager.launchReviewFlow(activity, reviewInfo)
                }
            }
        }
    }

    @JvmStatic
    fun requestReview(
        activity: FragmentActivity,
        ratingPromptStyle: RatingPromptStyle,
        listener: OnReviewRequestedResultListener?
    ) {
        // With no configuration, this returns without calling any listener method.
        val config = getConfigForCounter(activity) ?: return
        // The pre-prompt takes priority; if it is off or cooling down, useInAppRatingLibrary true
        // starts the Play flow, and false leads to onReviewSkipped.
        when {
            shouldDisplayPrePrompt(activity, config) ->
                showPrePrompt(activity, ratingPromptStyle, listener, config)

            shouldUseInAppReviewLibrary(config) -> {
                analyticsWrapper.inAppReviewTriggered()
                requestInAppReview(activity)
                // Called as soon as the request starts, not when the review flow finishes.
                listener?.onInAppReviewTriggered()
            }
                else -> listener?.onReviewSkipped()
        }
    }

    private fun shouldDisplayPrePrompt(context: Context, config: ReviewConfig): Boolean {
        return when {
            !config.showPrePrompt -> false
            isPrePromptOnCoolDown(context, config) -> false
            else -> true
        }
    }

    /**
     * The checks run in order and the first match returns false; only then must the action name
     * appear in the selected config's coreActionTriggers.
     */
    @JvmStatic
    fun shouldRequestReview(context: Context, actionName: String) : Boolean {
        return when {
            !MM_ConnectionUtils.isOnline(context) -> false
            DataProvider.hasTappedRate(context) -> false
            DataProvider.hasSeenPrePromptThisSession(context) -> false
            DataProvider.hasCrashedOnLastSession(context) -> false
            else -> {
                val config = getConfigForCounter(context) ?: return false
                config.coreActionTriggers.contains(actionName)
            }
        }
    }

    private fun shouldUseInAppReviewLibrary(config: ReviewConfig) : Boolean = config.useInAppRatingLibrary

    @JvmStatic
    @JvmOverloads
    fun showPrePrompt(activity: FragmentActivity,
                      ratingPromptStyle: RatingPromptStyle,
                      listener: OnReviewRequestedResultListener?,
                      config: ReviewConfig? = getConfigForCounter(activity)) {
        // A null config or prePromptStyle returns here, before any prompt appears and before
        // onPrePromptTriggered.
        showPromptForStyle(
            activity,
            config?.prePromptStyle ?: return,
            ratingPromptStyle,
            listener)
        listener?.onPrePromptTriggered()
    }

    private fun showPromptForStyle(activity: FragmentActivity,
                                   prePromptStyle: String,
                                   ratingPromptStyle: RatingPromptStyle,
                                   listener: OnReviewRequestedResultListener?) {
        // The five-stars prompt is always shown, whatever the pre-prompt style
        BasicFiveStarsRatingPrompt.show(activity, ratingPromptStyle, listener)
    }

    @JvmStatic
    fun updateConfiguration(configJson: String) {
        try {
            fullConfig = ConfigJsonParser.parseJson(configJson)
        } catch (_: Exception) {
            // Invalid JSON keeps the previous configuration
        }
    }

    internal fun getConfigForCounter(context: Context) : ReviewConfig? {
        val counter = DataProvider.getCoreActionsCount(context)
        val config = fullConfig ?: return null
        return getConfigForCoreActionsCounter(counter, config)
    }

    @JvmStatic
    @JvmOverloads
    fun setupCrashHandler(context: Context, defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()): MM_AppReviewsCrashHandler {
        // Returns the installed handler instead of wrapping it a second time.
        if (defaultHandler is MM_AppReviewsCrashHandler) return defaultHandler
        val handler = MM_AppReviewsCrashHandler(context, defaultHandler)
        // The new handler keeps the previous default and becomes the process-wide handler.
        Thread.setDefaultUncaughtExceptionHandler(handler)
        return handler
    }
}
