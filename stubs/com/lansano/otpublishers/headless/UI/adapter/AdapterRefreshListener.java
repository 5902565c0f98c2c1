/*
 * Stand-in for the consent SDK's adapter refresh listener (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.adapter;

public interface AdapterRefreshListener {
    void refreshGroupAdapter();
}
