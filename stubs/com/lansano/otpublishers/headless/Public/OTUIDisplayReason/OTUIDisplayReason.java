/*
 * Stand-in for the consent SDK's display reasons (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.OTUIDisplayReason;

/** Why a consent view was shown. */
public class OTUIDisplayReason {

    private final int responseCode;
    private final String responseMessage;

    public OTUIDisplayReason(int responseCode, String responseMessage) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
