/*
 * Byte-level helpers for the log file: a straight copy, and a trim that writes everything after
 * the leading bytes to a sibling temp file, which then replaces the original.
 */
package io.torverel.commons.android.logs

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileUtils {

    @Throws(IOException::class)
    fun copy(src: File?, dst: File?) {
        // Both streams are closed by use even when a read or write throws, and the IOException
        // reaches the caller.
        FileInputStream(src).use { inputStream ->
            FileOutputStream(dst).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                while (inputStream.read(buf).also { len = it } > 0) {
                    outputStream.write(buf, 0, len)
                }
            }
        }
    }

    // Rewrites the file without its first ~1 MB
    fun delete1MB(src: File) {
        val temp = File(src.parentFile, "temp")
        try {
            FileInputStream(src).use { inputStream ->
                FileOutputStream(temp).use { outputStream ->
                    val buf = ByteArray(1024)
                    var len: Int
                    var loopCount = 0

                    while (inputStream.read(buf).also { len = it } > 0) {
                        loopCount += len
                        // The counter holds the total bytes read so far. With full 1024-byte
                        // reads, the 977th read is the first to pass 1,000,000 (it reaches
                        // 1,000,448), so 999,424 bytes are dropped and that chunk and all later
                        // ones are kept.
                        if (loopCount > 1000000) {
                            outputStream.write(buf, 0, len)
                        }
                    }
                }
            }

            src.delete()
            temp.renameTo(src)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
}
