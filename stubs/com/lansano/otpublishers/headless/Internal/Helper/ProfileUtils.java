/*
 * Stand-in for the consent SDK's profile helper (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.Internal.Helper;

import android.content.Context;

public final class ProfileUtils {

    private ProfileUtils() {
    }

    public static boolean isMultiProfileEnabled(Context context) {
        return SharedPrefsProvider.getPreferences(context, "OTT_DEFAULT_USER", 0).getBoolean("OT_ENABLE_MULTI_PROFILE", false);
    }
}
