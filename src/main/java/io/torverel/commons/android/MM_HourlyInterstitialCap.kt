/*
 * Limits interstitials to hourlyCap per rolling hour by keeping recent display times as strings in
 * SharedPreferences. Callers get the shared instance with getInstance, set the cap with setUp,
 * check canDisplayInterstitial before showing an ad and call onInterstitialDisplayed after it is
 * shown.
 */
package io.torverel.commons.android

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.TimeUnit

class MM_HourlyInterstitialCap private constructor(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Until setUp is called, the stored count is always below this value, so
     * canDisplayInterstitial returns true.
     */
    private var hourlyCap: Int = Integer.MAX_VALUE

    companion object {
        @Volatile
        private var instance: MM_HourlyInterstitialCap? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MM_HourlyInterstitialCap {
            if (instance == null) {
                instance = MM_HourlyInterstitialCap(context.applicationContext)
            }
            return instance!!
        }

        private const val PREFS_NAME = "hourlyInterstitialCap"
        private const val LAST_INTERSTITIALS_TIMESTAMP = "lastInterstitialsTimestamp"
    }

    /**
     * Stored strings that do not parse as Long are dropped.
     */
    private fun getLastInterstitialTimestamps() =
        prefs.getStringSet(LAST_INTERSTITIALS_TIMESTAMP, emptySet())?.mapNotNull { it.toLongOrNull() }

    private fun isLastHour(timestamp: Long, now: Long): Boolean {
        return (now - timestamp) < TimeUnit.HOURS.toMillis(1)
    }

    private fun setLastInterstitialTimestamps(timestamps: List<Long>?) {

        // The values are kept as a string set, so equal timestamps collapse into one entry.
        prefs.edit()
            .putStringSet(
                LAST_INTERSTITIALS_TIMESTAMP,
                timestamps?.map { it.toString() }?.toSet() ?: emptySet()
            )
            .apply()
    }

    fun setUp(hourlyCap: Int) {
        this.hourlyCap = hourlyCap
    }

    @JvmOverloads
    fun canDisplayInterstitial(now: Long = System.currentTimeMillis()): Boolean {
        val timestamps = getLastInterstitialTimestamps()?.toMutableList() ?: mutableListOf()

        // Example: with cap 3 and stored times of now−2h, now−30m and now−10m, the size of 3 is
        // not below 3. Only 2 of those times fall within the last hour, so the method returns
        // true.
        if (timestamps.size < this.hourlyCap) return true

        return timestamps.count { isLastHour(it, now) } < this.hourlyCap
    }

    @JvmOverloads
    fun onInterstitialDisplayed(now: Long = System.currentTimeMillis()) {
        val timestamps = getLastInterstitialTimestamps()?.toMutableList() ?: mutableListOf()
        // When the list is full, the oldest time is dropped, so at most hourlyCap entries are kept
        // while the cap stays the same.
        if (timestamps.size >= this.hourlyCap) {
            timestamps.minOrNull()?.let { timestamps.remove(it) }
        }
        timestamps.add(now)
        setLastInterstitialTimestamps(timestamps)
    }
}
