/*
 * Stand-in for the consent SDK's custom configuration (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/** No proxy domain is configured, so addresses are used as they are. */
public final class OTCustomConfigurator {

    private OTCustomConfigurator() {
    }

    public static String getProxyDomainURLString(OTProxyType proxyType) {
        return proxyType.url.toString();
    }
}
