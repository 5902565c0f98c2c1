/*
 * Stand-in for the consent SDK's Preference Center action listener (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI;

/** Told of what a consent view did: 1 saved and closed, 2 closed, 3 opened the vendor list. */
public interface PcActionListener {
    void onPcAction(int action);
}
