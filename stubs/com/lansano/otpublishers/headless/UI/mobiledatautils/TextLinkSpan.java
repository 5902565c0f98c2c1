/*
 * Stand-in for the consent SDK's link accessibility (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.mobiledatautils;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/** Reads a view out as a link with the given text. */
public class TextLinkSpan extends AccessibilityDelegateCompat {

    private final String text;

    public TextLinkSpan(String text) {
        this.text = text;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(text);
        info.setRoleDescription("Link");
    }
}
