/*
 * Stand-in for the consent SDK's app configuration (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.DataModel;

import android.graphics.drawable.Drawable;

/** The app's own settings for the consent views: none are given here. */
public class OTConfiguration {

    private Drawable pcLogo;

    public Drawable getPcLogo() {
        return pcLogo;
    }
}
