/*
 * Buffers log lines on a dedicated low-priority looper thread and appends them to a text file in
 * internal storage. Public methods only post messages, and handleMessage applies adds, flushes and
 * deletes in the order they were posted. fileLock guards the file, so getPublicLogsFile, which
 * runs on the caller's thread, cannot copy while a write is in progress. Before each flush an
 * oversized file loses about 1 MB from its start.
 */
package io.torverel.commons.android.logs

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.os.Process
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Collects log items in a batch and writes them into a file on a background thread.
 * - If the file exceeds its size limit, around 1 MB of the earliest data is removed
 */

private const val TAG = "LogsHandler"

/**
 * The looper comes from initLooper because it must exist before the Handler superclass is built,
 * so each instance starts its own thread.
 */
class LogsHandler(private val context: Context) :
    Handler(initLooper()) {
    companion object {
        private const val LOGS_FILE = "CrashLogs.txt"
        private const val WHAT_SAVE_LOGS = 1
        private const val WHAT_ADD_LOG = 2
        private const val WHAT_CLEAR_LOGS = 3


        const val LEVEL_ERROR = "ERROR"
        const val LEVEL_INFO = "i"

        @SuppressLint("StaticFieldLeak")
        private var sharedInstance: LogsHandler? = null

        /**
         * Synchronized so that concurrent first calls create a single instance. That instance
         * keeps the application context, so it and its thread live as long as the process.
         */
        @Synchronized
        fun getInstance(context: Context): LogsHandler {
            if (sharedInstance == null) {
                sharedInstance = LogsHandler(context.applicationContext)
            }
            return sharedInstance!!
        }

        fun initLooper(): Looper {
            val handlerThread = HandlerThread("LogsWorkerThread"
                , Process.THREAD_PRIORITY_LOWEST)
            handlerThread.start()
            return handlerThread.looper
        }
    }


    data class LogItem(
        var createdAt: Long,
        var tag: String,
        var message: String,
        var level: String
    ) {
        companion object {
            val DATE_FORMAT = SimpleDateFormat("MM-dd HH:mm:ss", Locale.US)
        }

        /**
         * Formats as "MM-dd HH:mm:ss level/tag: message" plus a newline; addLogMessage has already
         * appended the version name to the tag.
         */
        override fun toString(): String {
            return DATE_FORMAT.format(Date(createdAt)) + " " + level + "/" + tag + ": " + message + "\n"
        }
    }

    /**
     * Times of the last 5-second and 5-minute gap markers; zero means this instance has not
     * written anything yet.
     */
    private var previousLogTime5Sec: Long = 0
    private var previousLogTime5Min: Long = 0
    private var logsBatch = mutableListOf<LogItem>()
    private val fileLock = Any()
    private var versionName: String? = null
    private var appWith10MBAttachmentLimitInstalled = false
    private var deviceWithLowRAM = false

    init {
        versionName = appVersionName(context)
        appWith10MBAttachmentLimitInstalled = appClientWith10MBAttachmentLimitInstalled()
        deviceWithLowRAM = deviceWithLowRam()

    }

    /**
     * Returns true when either of two mail client packages is present; getPackageInfo throws
     * NameNotFoundException for an absent package, which leaves that flag false.
     */
    private fun appClientWith10MBAttachmentLimitInstalled(): Boolean {
        val packageManager = context.packageManager ?: return false
        var isOutlookInstalled = false
        var isZohoInstalled = false
        try {
            packageManager.getPackageInfo("com.microsoft.office.outlook", PackageManager.GET_ACTIVITIES)
            isOutlookInstalled = true
        } catch (ignored: PackageManager.NameNotFoundException) {
        } catch (ignored: NullPointerException) {
        }
        try {
            packageManager.getPackageInfo("com.zoho.mail", PackageManager.GET_ACTIVITIES)
            isZohoInstalled = true
        } catch (ignored: PackageManager.NameNotFoundException) {
        } catch (ignored: NullPointerException) {
        }
        return isOutlookInstalled || isZohoInstalled
    }

    private fun appVersionName(context: Context): String? {
        return try {
            val pinfo = context.packageManager.getPackageInfo(context.packageName, 0)
            pinfo.versionName
        } catch (ignored: Exception) {
            null
        }
    }


    private fun clearLogsFile() {
        synchronized(fileLock) {
            try {
                val result = getInternalLogsFile().delete()
                Log.d(TAG, "clearLogsFile: DELETED? $result")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun deviceWithLowRam(): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mem = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(mem)
        // Total memory in GiB. For example, 1.5 GiB gives 1.5 < 2, so the device counts as low on
        // RAM and the smaller file limit applies.
        val gbSize = mem.totalMem / 1073741824f
        return gbSize < 2
    }


    private fun getInternalLogsFile(): File {
        return File(context.filesDir, LOGS_FILE)
    }

    private fun saveLogsIntoFile() {
        synchronized(fileLock) {
            if (logsBatch.isEmpty()) return
            try {
                val file = getInternalLogsFile()

                val fileSize: Float = file.length().toFloat()
                // bytes; lower limit if a mail app with a 10 MB attachment limit is installed or RAM is low
                val logsMaxSize = if (appWith10MBAttachmentLimitInstalled || deviceWithLowRAM) 9_500_000 else 18_000_000
                Log.d(TAG, "saveLogsIntoFile: logsMaxSize: $logsMaxSize")
                // The size is checked once per flush, before appending, so the file can exceed the
                // limit by one batch until the next save trims it.
                if (fileSize > logsMaxSize) {
                    FileUtils.delete1MB(file)
                }
                BufferedWriter(FileWriter(file, true)).use { bw ->
                    // one 2 line gap when logging begins

                    if (previousLogTime5Sec == 0L) {
                        previousLogTime5Sec = logsBatch[0].createdAt
                        previousLogTime5Min = previousLogTime5Sec

                        bw.newLine()
                        bw.newLine()
                    }

                    for (log in logsBatch) {
                        val createdAt = log.createdAt
                        // Two items 6,000 ms apart get one blank line between them; a gap of
                        // exactly 5,000 ms gets none because the test is strictly greater.
                        if (createdAt - previousLogTime5Sec > 5_000) {
                            previousLogTime5Sec = createdAt
                            // blank line after 5 sec
                            bw.newLine()
                        }
                        // 300,000 ms. A gap longer than five minutes also exceeds five seconds, so
                        // it gets four blank lines in total.
                        if (createdAt - previousLogTime5Min > 5 * 60 * 1000) {
                            previousLogTime5Min = createdAt
                            // 3 line gap after 5 min
                            bw.newLine()
                            bw.newLine()
                            bw.newLine()
                        }
                        bw.write(log.toString())
                    }
                }

                // The batch is cleared only after a successful write; if writing throws, it stays
                // and is written on the next save.
                logsBatch.clear()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The timestamp is taken on the caller's thread, so entries keep their call time even when the
     * worker is busy. The tag becomes, for example, "Main 1.2".
     */
    fun addLogMessage(tag: String, level: String, messageText: String) {
        val msg = obtainMessage()
        msg.what = WHAT_ADD_LOG
        val logItem = LogItem(
            System.currentTimeMillis(),
            "$tag $versionName",
            messageText,
            level
        )
        msg.obj = logItem
        sendMessage(msg)
    }

    /**
     * Queued behind earlier messages. Only the file is deleted, so items already added stay in the
     * batch and go into a fresh file on the next save.
     */
    fun clearLogs() {
        val msg: Message = Message()
        msg.what = WHAT_CLEAR_LOGS
        sendMessage(msg)
    }

    // Copies the internal logs file into the app's external files directory; null when the copy fails
    fun getPublicLogsFile(): File? {

        // Holding fileLock stops a flush or delete from running during the copy. If the internal
        // file is absent, FileInputStream throws and null is returned.
        synchronized(fileLock) {
            val src: File = getInternalLogsFile()
            val dst = File(context.getExternalFilesDir(null), LOGS_FILE)
            try {
                FileUtils.copy(src, dst)
            } catch (e: IOException) {
                e.printStackTrace()
                return null
            }
            return dst
        }
    }


    /**
     * Runs on the worker thread in post order, so a save posted after adds always sees them.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            WHAT_ADD_LOG -> logsBatch.add(msg.obj as LogItem)
            WHAT_SAVE_LOGS -> saveLogsIntoFile()
            WHAT_CLEAR_LOGS -> clearLogsFile()
        }
    }

    fun saveLogs() {

        val message: Message = Message()
        message.what = WHAT_SAVE_LOGS
        sendMessage(message)

    }


}
