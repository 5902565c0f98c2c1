/*
 * Stand-in for the consent SDK's proxied addresses (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.DataModel;

import java.net.URL;

/** An address the SDK may route through the app's proxy domain. */
public abstract class OTProxyType {

    public final URL url;

    OTProxyType(URL url) {
        this.url = url;
    }

    public static final class PCLogo extends OTProxyType {
        public PCLogo(URL url) {
            super(url);
        }
    }
}
