/*
 * Lists the rate call-to-action choices, each pairing a config id with a string resource; only
 * RATE_APP flags that the app name goes in as a format parameter.
 */
package io.torverel.app.review.config

import io.torverel.app.review.R

enum class RateCTAOption(val id: String, val stringRes: Int, val appendAppNameAsParameter: Boolean = false) {
    RATE("rate", R.string.mm_app_reviews_cta_rate),
    RATE_US("rate_us", R.string.mm_app_reviews_cta_rate_us),
    RATE_APP("rate_app", R.string.mm_app_reviews_cta_rate_app, appendAppNameAsParameter = true),
    LEAVE_A_RATING("leave_a_rating", R.string.mm_app_reviews_cta_leave_a_rating),
    WRITE_A_REVIEW("write_a_review", R.string.mm_app_reviews_cta_write_a_review);

    companion object {
        /**
         * Exact, case-sensitive match; null for unknown ids.
         */
        fun getById(id: String): RateCTAOption? {
            return entries.firstOrNull { it.id == id }
        }
    }
}
