package io.torverel.app.review.config

/**
 * Holds one ReviewConfig per user tier; parsing always fills both.
 */
data class FullConfig(
    val casualUserConfig: ReviewConfig,
    val powerUserConfig: ReviewConfig
)

/**
 * The power user config once the counter reaches its core actions counter, else the casual user
 * config once the counter reaches its own; null before that.
 */
fun getConfigForCoreActionsCounter(counter: Long, fullConfig: FullConfig): ReviewConfig? = when {
    counter >= fullConfig.powerUserConfig.coreActionsCounter -> fullConfig.powerUserConfig
    counter >= fullConfig.casualUserConfig.coreActionsCounter -> fullConfig.casualUserConfig
    else -> null
}
