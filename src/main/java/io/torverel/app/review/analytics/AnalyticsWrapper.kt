/*
 * Turns each review-flow event into a fixed event name sent through the AnalyticsProvider, without
 * parameters.
 */
package io.torverel.app.review.analytics

class AnalyticsWrapper(private val analyticsProvider: AnalyticsProvider) {
    fun inAppReviewTriggered() {
        analyticsProvider.trackEvent("in_app_review_triggered")
    }

    fun trackPrePromptClosed() {
        analyticsProvider.trackEvent("pre_prompt_close")
    }

    fun trackPrePromptDisplayed() {
        analyticsProvider.trackEvent("pre_prompt_displayed")
    }

    fun trackPrePromptNotNowClicked() {
        analyticsProvider.trackEvent("pre_prompt_not_now_clicked")
    }

    fun trackPrePromptRateClicked() {
        analyticsProvider.trackEvent("pre_prompt_rate_clicked")
    }

    fun trackPromptStarTapped(stars: Int) {
        // The star count becomes part of the name, so 4 sends "pre_prompt_4_star_tapped".
        analyticsProvider.trackEvent("pre_prompt_${stars}_star_tapped")
    }
}
