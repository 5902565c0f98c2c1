/*
 * Receives named analytics events with an optional parameter Bundle.
 */
package io.torverel.app.review.analytics

import android.os.Bundle

interface AnalyticsProvider {
    fun trackEvent(event: String, parameters: Bundle? = null)
}
