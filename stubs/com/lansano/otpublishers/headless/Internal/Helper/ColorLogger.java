/*
 * Stand-in for the consent SDK's color log (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

public final class ColorLogger {

    private ColorLogger() {
    }

    public static void log(String message, String color, String tag, int level) {
        OTLogger.log(tag, level, message + color);
    }
}
