/*
 * Stand-in for the consent SDK's network log (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import com.lansano.otpublishers.headless.Internal.Log.OTLogger;

public final class NetworkLogger {

    private NetworkLogger() {
    }

    public static void log(String message, boolean value, String tag, int level) {
        OTLogger.log(tag, level, message + value);
    }
}
