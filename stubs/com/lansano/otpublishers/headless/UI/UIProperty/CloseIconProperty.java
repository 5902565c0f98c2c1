/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

public class CloseIconProperty {
    public String color = "#696969";
    public String voiceOverText;
    public int visibility = View.VISIBLE;
}
