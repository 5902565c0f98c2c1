/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

public class ButtonProperty {
    public String text = "";
    public String textColor;
    public String backgroundColor;
    public String borderColor;
    public String borderRadius;
    public int order;
    public int visibility = View.VISIBLE;
    public TextStyle textStyle = new TextStyle();
}
