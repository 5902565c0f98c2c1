/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.view.View;

/** The close control: an icon, a text link or a button. */
public class CloseButtonProperty {
    public CloseIconProperty closeIconProperty = new CloseIconProperty();
    public ButtonProperty buttonProperty = new ButtonProperty();
    public boolean showAsLink;
    public int visibility = View.VISIBLE;
}
