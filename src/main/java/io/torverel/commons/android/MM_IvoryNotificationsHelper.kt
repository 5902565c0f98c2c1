/*
 * Turns a push payload string into a title, body, click action and deeplink, and posts it as a
 * notification on a per-package "General" channel. It also reopens the deeplink later.
 * parseIvoryNotificationData reads the nested "info" JSON. showIvoryNotificationMessage checks
 * permission on Android 13+, creates the channel, copies click_action and deeplink as extras onto
 * the caller's click intent, and wraps that intent in an immutable PendingIntent. When that
 * activity starts, handleIvoryNotificationDeeplink reads the "deeplink" extra, builds a view
 * intent unless the scheme is ignored, and launches it. Channel creation and the builder share the
 * id from getNotificationChannelId.
 */
package io.torverel.commons.android

import android.Manifest
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject

object MM_IvoryNotificationsHelper {

    /**
     * Deeplinks whose parsed URI scheme exactly equals an entry here never get a view intent.
     */
    private val IGNORED_DEEP_LINKS_SCHEMAS = listOf(
        "trumpet",
    )

    /**
     * Runs only on Android 8.0+, where channels exist. Registering an existing id again updates
     * that channel rather than adding a second one, so this can run before every notification.
     */
    private fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName = "General"
            val notificationImportance = NotificationManager.IMPORTANCE_DEFAULT
            val notificationChannel = NotificationChannel(
                getNotificationChannelId(context),
                channelName,
                notificationImportance
            )
            notificationChannel.description = "General notifications"
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    @JvmStatic
    fun getIvoryNotificationDeeplinkIntent(context: Context, deeplink: String): Intent? {
        val deeplinkUri = Uri.parse(deeplink) ?: return null
        if (IGNORED_DEEP_LINKS_SCHEMAS.contains(deeplinkUri.scheme)) {
            return null
        }

        return Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)).also {
            if (context !is Activity) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
    }

    /**
     * Prefixed with the package name, so each app gets its own id, e.g.
     * "com.example.notification.channel.general".
     */
    private fun getNotificationChannelId(context: Context): String {
        return "${context.packageName}.notification.channel.general"
    }

    @JvmStatic
    fun handleIvoryNotificationDeeplink(context: Context, intent: Intent?): Boolean {
        val deeplink = intent?.getStringExtra("deeplink") ?: return false
        if (deeplink.isBlank()) return false

        val deeplinkIntent =
            MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(context, deeplink)

        return if (deeplinkIntent != null) {
            // The extra is removed before the launch attempt, so calling again with the same
            // intent returns false, even when this launch throws.
            intent.removeExtra("deeplink")
            try {
                context.startActivity(deeplinkIntent)
                true
            } catch (ex: Exception) {
                false
            }
        } else {
            false
        }
    }

    /**
     * Each field is null when its key was absent or unreadable in the payload.
     */
    data class MM_IvoryNotificationData(
        val title: String?,
        val body: String?,
        val clickAction: String?,
        val deeplink: String?,
    )

    @JvmStatic
    fun parseIvoryNotificationData(data: String?): MM_IvoryNotificationData? {
        if (data == null || data.isBlank()) {
            return null
        }

        val info: JSONObject
        val notification: JSONObject
        val dataJson: JSONObject?

        try {
            val infoStr = JSONObject(data).getString("info")
            info = JSONObject(infoStr)
            notification = info.getJSONObject("notification")
            // A missing "data" only loses the deeplink; it does not fail the parse.
            dataJson = try {
                info.getJSONObject("data")
            } catch (ex: Exception) {
                null
            }
        } catch (ex: Exception) {
            return null
        }

        /**
         * Each key is read on its own, so one missing key nulls just that field.
         */
        val title = try {
            notification.getString("title")
        } catch (ex: Exception) {
            null
        }
        val body = try {
            notification.getString("body")
        } catch (ex: Exception) {
            null
        }
        val clickAction = try {
            notification.getString("click_action")
        } catch (ex: Exception) {
            null
        }
        val deeplink = try {
            dataJson?.getString("deeplink")
        } catch (ex: Exception) {
            null
        }

        return MM_IvoryNotificationData(
            title = title,
            body = body,
            clickAction = clickAction,
            deeplink = deeplink,
        )
    }

    /**
     * Silently returns on Android 13+ without permission or with notifications disabled. The
     * caller's intent is changed in place. id serves as both the request code and the notification
     * id, so with the default 1 each call replaces the previous notification.
     */
    @JvmStatic
    @JvmOverloads
    fun showIvoryNotificationMessage(
        context: Context,
        notificationData: MM_IvoryNotificationData,
        smallIconResId: Int,
        badgeIconCount: Int,
        notificationClickIntent: Intent,
        id: Int = 1,
    ) {
        // Returns if the permission to post notifications is missing or notifications are disabled
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED ||
                !NotificationManagerCompat.from(context)
                    .areNotificationsEnabled()
            ) {
                return
            }
        }

        // [Setup notification channels]
        createNotificationChannel(context)

        notificationClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Blank values are skipped, so handleIvoryNotificationDeeplink later sees no deeplink.
        if (!notificationData.clickAction.isNullOrBlank()) {
            notificationClickIntent.putExtra("click_action", notificationData.clickAction)
        }
        if (!notificationData.deeplink.isNullOrBlank()) {
            notificationClickIntent.putExtra("deeplink", notificationData.deeplink)
        }

        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same id carry the newest extras; it
        // is immutable on Android 12+.
        val clickIntent = PendingIntent.getActivity(
            context,
            id,
            notificationClickIntent,
            MM_PendingIntentHelper.appendMutabilityFlag(
                flags = PendingIntent.FLAG_UPDATE_CURRENT,
                mutable = false,
            )
        )
        val notificationChannelId = getNotificationChannelId(context)

        // [Build the notification object with the data to be shown]
        val notification = NotificationCompat.Builder(context, notificationChannelId)
            .setContentTitle(notificationData.title)
            .setContentText(notificationData.body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(clickIntent)
            .setSmallIcon(smallIconResId)
            .setNumber(badgeIconCount)
            .setAutoCancel(true)

        // [Show notification]
        NotificationManagerCompat.from(context).notify(id, notification.build())
    }

    @JvmStatic
    @JvmOverloads
    fun showIvoryNotificationMessage(
        context: Context,
        dataStr: String?,
        smallIconResId: Int,
        badgeIconCount: Int,
        notificationClickIntent: Intent,
        id: Int = 1,
    ) {
        // If parsing fails, nothing is shown and the click intent is left untouched.
        val notificationData = MM_IvoryNotificationsHelper.parseIvoryNotificationData(dataStr) ?: return

        showIvoryNotificationMessage(
            context = context,
            notificationData = notificationData,
            smallIconResId = smallIconResId,
            badgeIconCount = badgeIconCount,
            notificationClickIntent = notificationClickIntent,
            id = id,
        )
    }
}
