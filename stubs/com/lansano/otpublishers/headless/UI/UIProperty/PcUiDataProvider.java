/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

import android.content.Context;

/**
 * The app's own UI configuration of the Preference Center, merged over the parsed PC data. The app
 * gives none here, so the parsed data is used as it is.
 */
public class PcUiDataProvider {

    public final UiConfig uiConfig = new UiConfig();
    public final PropertyMerger propertyMerger = new PropertyMerger();

    public PcUiDataProvider(Context context) {
    }

    public static class UiConfig {
        public PcDataConfig pcDataConfig;
        public UnderlineProperty underlineProperty = new UnderlineProperty();
    }

    public static class PropertyMerger {
        /** The app's configuration wins where it gives one. */
        public PcDataConfig mergeProperties(PcDataConfig uiConfig, PcDataConfig parsed, UnderlineProperty underline) {
            return uiConfig != null ? uiConfig : parsed;
        }
    }
}
