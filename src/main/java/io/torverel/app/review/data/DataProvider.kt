/*
 * Keeps the review prompt's counters, session numbers and flags in a private SharedPreferences
 * file named by FILE_NAME, with each key defined once as a constant below. Readers return 0 or
 * false when a key was never written. The session number stored by setCurrentSession is the
 * reference for both session checks: hasSeenPrePromptThisSession compares it with the session of
 * the last pre-prompt, and hasCrashedOnLastSession compares it with the last crash session. Writes
 * go through apply(), which updates the in-memory values at once and saves to disk in the
 * background.
 */
package io.torverel.app.review.data

import android.content.Context
import android.content.SharedPreferences

internal object DataProvider {

    private const val FILE_NAME = "data"

    private const val CORE_ACTION_COUNT_WHEN_PRE_PROMPT_WAS_TRIGGERED =
        "coreActionCountWhenPrePromptWasTriggered"

    private const val CORE_ACTIONS_COUNT = "coreActionsCount"

    private const val CURRENT_SESSION = "currentSession"

    private const val PRE_PROMPT_SHOW_COUNT = "prePromptShowCount"

    private const val LAST_SESSION_WITH_CRASH = "lastSessionWithCrash"

    private const val LAST_SESSION_PRE_PROMPT_WAS_DISPLAYED =
        "lastSessionPrePromptWasDisplayed"

    private const val HAS_TAPPED_RATE = "hasTappedRate"

    /**
     * Every accessor fetches the preferences by file name. Android returns the same cached
     * instance for the same name.
     */
    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    fun getCoreActionsCount(context: Context): Long {
        return prefs(context).getLong(CORE_ACTIONS_COUNT, 0)
    }

    fun getCoreActionsCountWhenPrePromptWasTriggered(context: Context): Long {
        return prefs(context).getLong(CORE_ACTION_COUNT_WHEN_PRE_PROMPT_WAS_TRIGGERED, 0)
    }

    fun getCurrentSession(context: Context): Long {
        return prefs(context).getLong(CURRENT_SESSION, 0)
    }

    fun getLastSessionPrePromptDisplayed(context: Context): Long {
        return prefs(context).getLong(LAST_SESSION_PRE_PROMPT_WAS_DISPLAYED, 0)
    }

    fun getLastSessionWithCrash(context: Context): Long {
        return prefs(context).getLong(LAST_SESSION_WITH_CRASH, 0)
    }

    fun getPrePromptShowCount(context: Context): Int {
        return prefs(context).getInt(PRE_PROMPT_SHOW_COUNT, 0)
    }

    fun hasCrashedOnLastSession(context: Context): Boolean {
        val currentSession = getCurrentSession(context)
        val lastSessionWithCrash = getLastSessionWithCrash(context)

        // True when a crash was recorded this session or the previous one. With current 5, crash 4
        // gives 1, so true; crash 3 gives 2, so false. With no crash stored, this is false.
        return prefs(context).contains(LAST_SESSION_WITH_CRASH) && currentSession - lastSessionWithCrash <= 1
    }

    fun hasSeenPrePromptThisSession(context: Context): Boolean {
        val currentSession = getCurrentSession(context)
        val lastSessionWithPrePromptDisplayed = getLastSessionPrePromptDisplayed(context)

        // If neither session value was ever stored, both read 0, so this returns true.
        return lastSessionWithPrePromptDisplayed == currentSession
    }

    fun hasTappedRate(context: Context): Boolean {
        return prefs(context).getBoolean(HAS_TAPPED_RATE, false)
    }

    /**
     * Reads, adds one and writes back. A missing key counts as 0, so the first call stores 1, and
     * a stored 4 becomes 5.
     */
    fun increaseCoreActionsCount(context: Context) {
        val count = getCoreActionsCount(context)
        val newCount = count + 1

        prefs(context).edit().putLong(CORE_ACTIONS_COUNT, newCount).apply()
    }

    fun onPrePromptDisplayed(context: Context) {
        // Keep track of the session in which the pre-prompt was shown.
        val currentSession = getCurrentSession(context)
        // The three values below are written in three separate apply() edits, not one transaction.
        prefs(context).edit().putLong(LAST_SESSION_PRE_PROMPT_WAS_DISPLAYED, currentSession).apply()

        // Keep track of the core actions count when the pre-prompt was displayed.
        val coreActionsCount = getCoreActionsCount(context)
        // Stores the current core-action count as a snapshot, so the number of actions since the
        // pre-prompt can be computed later.
        prefs(context).edit().putLong(CORE_ACTION_COUNT_WHEN_PRE_PROMPT_WAS_TRIGGERED, coreActionsCount).apply()

        // Keep track of the # of times the user has seen the pre-prompt.
        val previousCount = getPrePromptShowCount(context)
        // The first display stores 1, because a missing count reads as 0.
        prefs(context).edit().putInt(PRE_PROMPT_SHOW_COUNT, previousCount + 1).apply()
    }

    fun setCurrentSession(context: Context, newSessionCount: Long) {
        prefs(context).edit().putLong(CURRENT_SESSION, newSessionCount).apply()
    }

    /**
     * Only ever writes true. Nothing in this object clears the flag.
     */
    fun setHasTappedRate(context: Context) {
        prefs(context).edit().putBoolean(HAS_TAPPED_RATE, true).apply()
    }

    /**
     * After the first call, the contains() check in hasCrashedOnLastSession passes.
     */
    fun setLastSessionWithCrash(context: Context, sessionCount: Long) {
        prefs(context).edit().putLong(LAST_SESSION_WITH_CRASH, sessionCount).apply()
    }
}
