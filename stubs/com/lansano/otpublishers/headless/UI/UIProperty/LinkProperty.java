/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/** A link: where it goes and how its text looks. */
public class LinkProperty {
    public String url = "";
    public TextProperty linkTextProperty = new TextProperty();

    public String text() {
        return linkTextProperty.text;
    }
}
