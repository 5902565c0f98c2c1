/*
 * Opens an app's store listing by trying the store scheme first and falling back to the web page;
 * a failure of the web attempt reaches the caller.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

object MM_StoreHelper {

    /**
     * Opens the app's page in the store app, or on the store's web site when no store app can
     * open it.
     */
    @JvmStatic
    fun openAppDetail(context: Context, packageName: String) {
        try {
            context.startActivity(viewIntent(context, "market://details?id=$packageName"))
        } catch (ex: ActivityNotFoundException) {
            context.startActivity(viewIntent(context, "https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    private fun viewIntent(context: Context, uri: String) =
        Intent(Intent.ACTION_VIEW, Uri.parse(uri)).also {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
            // startActivity throws.
            if (context !is Activity) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
}
