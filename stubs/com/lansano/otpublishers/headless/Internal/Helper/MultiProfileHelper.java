/*
 * Stand-in for the consent SDK's profile helper (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.SharedPreferences;

public final class MultiProfileHelper {

    private MultiProfileHelper() {
    }

    public static boolean getBoolean(boolean defaultValue, SharedPreferences preferences, String key) {
        return preferences.getBoolean(key, defaultValue);
    }
}
