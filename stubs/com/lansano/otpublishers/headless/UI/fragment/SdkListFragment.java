/*
 * Stand-in for the consent SDK's SDK list screen (the SDK is not rebuilt here).
 */
package com.lansano.otpublishers.headless.UI.fragment;

import androidx.fragment.app.Fragment;

import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.UI.PcActionListener;

/** The list of SDKs by consent group, made ready for the Preference Center; it has no view here. */
public class SdkListFragment extends Fragment {

    public OTConfiguration otConfiguration;
    private PcActionListener listener;
    private OTPublishersHeadlessSDK sdk;

    public void setListener(PcActionListener listener) {
        this.listener = listener;
    }

    public void setSdk(OTPublishersHeadlessSDK sdk) {
        this.sdk = sdk;
    }
}
