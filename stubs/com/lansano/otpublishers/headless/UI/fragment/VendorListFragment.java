/*
 * Stand-in for the consent SDK's vendor list screen (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.fragment;

import androidx.fragment.app.Fragment;

import com.lansano.otpublishers.headless.Internal.Event.EventHandler;
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;

/** The vendor list, made ready for the Preference Center; it has no view here. */
public class VendorListFragment extends Fragment {

    private EventHandler eventHandler;
    private OTConfiguration otConfiguration;
    private OTPublishersHeadlessSDK sdk;

    public static VendorListFragment newInstance(EventHandler eventHandler, OTConfiguration otConfiguration) {
        VendorListFragment fragment = new VendorListFragment();
        fragment.eventHandler = eventHandler;
        fragment.otConfiguration = otConfiguration;
        return fragment;
    }

    public void setSdk(OTPublishersHeadlessSDK sdk) {
        this.sdk = sdk;
    }
}
