/*
 * Builds a support email on a background thread and opens an app chooser for it on the main
 * thread. The thread picks a regular or priority recipient, writes a subject, and builds a body
 * that ends with device and purchase details. It also writes a longer metadata file to app
 * storage, can save and attach the public logs file, and adds any caller files. The body's details
 * text is reused as the start of the metadata file. Local files are attached as content URIs from
 * the FileProvider authority, so that provider must cover files in filesDir and the logs location.
 */
package io.torverel.commons.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.WindowManager

import androidx.core.content.FileProvider

import io.torverel.commons.android.logs.LogPreferences
import io.torverel.commons.android.logs.LogsHandler
import io.torverel.commons.android.logs.MM_LogsHelper

import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.concurrent.Executors

object MM_SupportHelper {
    /**
     * Used only as a fallback recipient when no priorityEmail is given and the App Bundles user is
     * logged in with an active subscription.
     */
    private const val PRIORITY_SUPPORT_EMAIL_APP_BUNDLES = "prioritysupport@helpdesk.example"

    data class MM_SupportMetadata(
        val appName: String,
        val inAppPurchases: List<String>?,
        val activeSubscriptions: List<String>?,
        val torveRelId: String?
    )

    data class MM_SupportAppBundlesMetadata(
        val isLoggedIn: Boolean,
        val hasActiveSubscription: Boolean
    )

    @JvmStatic
    @JvmOverloads
    fun contactSupport(
        context: Context,
        email: String,
        metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata? = null,
        hasSponsoredDiscount: Boolean = false,
        priorityEmail: String? = null,
        metadataExtra: String? = null,
        files: List<Uri>? = null,
        message: String? = "Reason for contacting support:",
        includeLogs: Boolean = true
    ) {
        /**
         * Building the metadata file and saving logs happen on a background thread, whose executor
         * is shut down once the task is queued. The chooser is posted back to the main looper
         * afterwards.
         */
        val executor = Executors.newSingleThreadExecutor()
        /**
         * Everything below runs on the executor's single thread, including the package lookup, the
         * file write and the log saving, so none of it blocks the caller.
         */
        executor.execute {
            var emailTo = email
            var isPrioritySupport = false
            // 1. Build EMAIL RECIPIENT
            // Priority Support: when 1. App Bundles user logged in with active sub, 2. User has sponsored discount
            appBundlesMetadata?.let { appBundles ->
                isPrioritySupport = appBundles.isLoggedIn &&
                        appBundles.hasActiveSubscription
            }
            // A sponsored discount makes the email priority even when appBundlesMetadata says
            // otherwise or is null.
            if (hasSponsoredDiscount) {
                isPrioritySupport = true
            }
            var prioritySupportEmailTo = priorityEmail
            // The built-in address covers only the App Bundles case, so a sponsored-discount user
            // with no priorityEmail keeps the regular address.
            if (prioritySupportEmailTo.isNullOrBlank() &&
                appBundlesMetadata?.let { it.isLoggedIn && it.hasActiveSubscription } == true
            ) {
                prioritySupportEmailTo = PRIORITY_SUPPORT_EMAIL_APP_BUNDLES
            }
            // Example: hasSponsoredDiscount true, priorityEmail null, appBundlesMetadata null
            // gives a "Priority Support" subject but still sends to email.
            if (isPrioritySupport && !prioritySupportEmailTo.isNullOrBlank()) {
                emailTo = prioritySupportEmailTo
            }

            // 2. Build EMAIL SUBJECT
            val emailSubject = buildString {
                append(metadata.appName)
                // Example: appName "Notes" gives "Notes Priority Support Android" or "Notes
                // Support Android".
                if (isPrioritySupport) append(" Priority Support") else append(" Support")
                append(" Android")
            }

            // 3. Build EMAIL MESSAGE
            val metadataMessage = getSupportMessageMetadata(
                context,
                metadata,
                appBundlesMetadata,
                isPrioritySupport
            )
            // A null message gives a body that starts with the four blank-line breaks before the
            // details.
            val emailMessage = getSupportMessage(message, metadataMessage)

            // 4. Build EMAIL ATTACHMENTS
            val attachments = arrayListOf<Uri>()

            // 4a. Metadata File
            getSupportMetadataFile(context, metadataMessage, metadata.torveRelId, metadataExtra)?.also { metadataFile ->
                attachments.add(
                    FileProvider.getUriForFile(
                        context,
                        MM_FileProvider.getAuthority(context),
                        metadataFile
                    )
                )
            }

            // 4b. Logs File
            if (includeLogs && LogPreferences.isLogsEnabled(context)) {
                // Logs are saved first so that the public logs file read next holds current
                // entries. If that file is missing, the email simply goes without logs.
                MM_LogsHelper.saveLogs(context)

                val publicLogsFile: File? = LogsHandler.getInstance(context).getPublicLogsFile()
                if (publicLogsFile != null && publicLogsFile.exists()) {
                    val publicLogsContentUri = FileProvider.getUriForFile(
                        context,
                        MM_FileProvider.getAuthority(context),
                        publicLogsFile
                    )
                    attachments.add(publicLogsContentUri)
                }
            }

            // 4c. From files provided
            if (!files.isNullOrEmpty()) {
                attachments.addAll(files)
            }

            // 5. Put everything into the intent
            val emailIntent = Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(emailTo))
                .putExtra(Intent.EXTRA_SUBJECT, emailSubject)
                .putExtra(Intent.EXTRA_TEXT, emailMessage)

            // Attachments need ACTION_SEND_MULTIPLE; the mailto selector keeps the choice to email apps
            if (attachments.isNotEmpty()) {
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)
                // Lets the chosen email app read the content URIs in EXTRA_STREAM.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE).data = null
                emailIntent.setSelector(Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")))
            }

            // 6. Send email through chosen email app/client
            Handler(Looper.getMainLooper()).post {
                val chooserIntent = Intent.createChooser(emailIntent, null)
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
                // or startActivity throws.
                if (context !is Activity) {
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(chooserIntent)
            }
        }
        /**
         * shutdown does not cancel the queued task. It stops new tasks, and the thread ends once
         * this task finishes.
         */
        executor.shutdown()
    }

    /**
     * Returns the full display size including system bars, as "widthxheight", for example
     * "1080x2400". The order follows the current orientation.
     */
    @Suppress("DEPRECATION")
    private fun getScreenResolution(context: Context): String {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getRealSize(point)
        return point.x.toString() + "x" + point.y
    }

    /**
     * Puts the caller's text first, then four line breaks, then the details block. A null message
     * counts as empty.
     */
    private fun getSupportMessage(message: String?, metadata: String) =
        StringBuilder(message ?: "").apply {
            append("\n\n\n\n")
            append(metadata)
        }.toString()

    private fun getSupportMessageMetadata(
        context: Context,
        metadata: MM_SupportMetadata,
        appBundlesMetadata: MM_SupportAppBundlesMetadata?,
        isPrioritySupport: Boolean
    ) = StringBuilder()
        .also { buffer ->
            val packageName: String = context.packageName
            // Stays null if the lookup fails, and then the "App version:" line shows "null".
            var packageInfo: PackageInfo? = null
            try {
                packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // Example: ["pro", "ad_free"] becomes "pro, ad_free". A null list, an empty list, or a
            // list that joins to an empty string becomes "No".
            val inAppPurchases = metadata.inAppPurchases?.toList()?.joinToString(", ")?.takeIf { it.isNotEmpty() } ?: "No"
            val subscriptions = metadata.activeSubscriptions?.toList()?.joinToString(", ")?.takeIf { it.isNotEmpty() } ?: "No"

            buffer.append("App ID: ").append(packageName).append('\n')
            buffer.append("Platform: Android ").append(Build.VERSION.RELEASE).append(", API ").append(Build.VERSION.SDK_INT).append('\n')
            buffer.append("Device: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append('\n')
            buffer.append("App version: ").append(packageInfo?.versionName).append('\n')
            buffer.append("IAP: ").append(inAppPurchases).append('\n')
            buffer.append("Subscriptions: ").append(subscriptions)

            // The App Bundles section appears only when that metadata is given. The priority line
            // below appears only when it is true, so it never shows "false".
            appBundlesMetadata?.let {
                buffer.append("\n\n")
                buffer.append("AppBundles Logged in: ").append(it.isLoggedIn).append('\n')
                buffer.append("AppBundles Active Subscription: ").append(it.hasActiveSubscription)
            }

            if (isPrioritySupport) {
                buffer.append("\n\n")
                buffer.append("Priority Support: ").append(isPrioritySupport)
            }
        }
        .toString()

    /**
     * Adds the display size, the id line (only when the id is non-empty) and the extra text (only
     * when non-empty) to the message details. It writes the result to Metadata.txt in filesDir and
     * returns that file, or null on IOException, in which case the email goes without it.
     */
    private fun getSupportMetadataFile(
        context: Context,
        metadata: String,
        torveRelId: String?,
        extra: String? = null
    ) = StringBuilder(metadata)
        .apply {
            append("\n\n")
            append("Display: ")
            append(getScreenResolution(context))

            torveRelId?.let {
                if (it.isNotEmpty()) {
                    append('\n')
                    append("Maple Media ID: ")
                    append(it)
                }
            }
            extra?.let {
                if (it.isNotEmpty()) {
                    append('\n')
                    append(it)
                }
            }
        }
        .toString()
        .let { supportMetadata ->
            try {
                // Each call reuses the same file name, so the last support request's metadata
                // replaces the one before.
                val supportMetadataFile = File(context.filesDir, "Metadata.txt")
                // FileWriter opened without the append flag truncates the existing file, and use
                // closes it even if the write throws.
                FileWriter(supportMetadataFile).use { supportMetadataWriter ->
                    supportMetadataWriter.append(supportMetadata)
                    supportMetadataWriter.flush()
                }
                supportMetadataFile
            } catch (ex: IOException) {
                ex.printStackTrace()
                null
            }
        }
}
