/*
 * Stand-in for the consent SDK's log (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Log;

import android.util.Log;

public final class OTLogger {

    private OTLogger() {
    }

    /** level is an android.util.Log priority. */
    public static void log(String tag, int level, String message) {
        Log.println(level, tag, message);
    }
}
