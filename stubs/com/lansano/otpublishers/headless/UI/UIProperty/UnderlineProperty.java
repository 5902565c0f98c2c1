/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

public class UnderlineProperty {
    public boolean underlined = true;
}
