/*
 * Stand-in for the consent SDK's image loader (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.extensions;

import android.widget.ImageView;

/** Shows the placeholder: images are not downloaded here. */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void loadImage(int placeholder, int timeoutMillis, ImageView imageView, String proxyUrl, String url, String tag) {
        imageView.setImageResource(placeholder);
    }
}
