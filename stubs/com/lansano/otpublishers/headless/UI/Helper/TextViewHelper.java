/*
 * Stand-in for the consent SDK's text view helper (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.Helper;

import android.graphics.Color;
import android.widget.TextView;

public final class TextViewHelper {

    private TextViewHelper() {
    }

    public static void applyTextColor(TextView textView, String color) {
        textView.setTextColor(Color.parseColor(color));
    }
}
