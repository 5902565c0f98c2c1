package io.torverel.app.review.config

/**
 * Holds one ReviewConfig per user tier; parsing always fills both.
 */
data class FullConfig(
    val casualUserConfig: ReviewConfig,
    val powerUserConfig: ReviewConfig
)
