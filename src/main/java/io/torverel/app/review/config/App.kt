/*
 * Pairs an app's name with its package, both as plain strings.
 */
package io.torverel.app.review.config

data class App (
    val appName: String,
    val appPackage: String,
)
