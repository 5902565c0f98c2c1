/*
 * Stand-in for the consent SDK's stores (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's stores are the app's shared preferences named with this prefix. */
public final class SharedPrefsProvider {

    public static final String PREFIX = "com.lansano.otpublishers.headless.preference";

    private SharedPrefsProvider() {
    }

    public static SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(PREFIX + name, mode);
    }
}
