/*
 * Stand-in for the consent SDK's UI properties (the SDK is not rebuilt here): plain values the
 * Preference Center is styled with.
 */
package com.lansano.otpublishers.headless.UI.UIProperty;

/** Everything the Preference Center shows, with the defaults of a screen that has no data. */
public class PcDataConfig {
    public String backgroundColor = "#FFFFFF";
    public String toggleActiveColor;
    public String toggleInactiveColor;
    public String lineBreakEnabled;
    public String dividerColor;
    public String consentText;
    public String sdkLevelOptOutShow;
    public boolean useRTL;
    public String regionAriaLabel;
    public String linkColor;
    public String manageServicesLabel;
    public String dsIdDetailsEnabled = "false";
    public boolean showDividerBar;
    public boolean showOTLogo;
    public TextProperty summaryTitleTextProperty = new TextProperty();
    public TextProperty summaryTitleDescriptionTextProperty = new TextProperty();
    public TextProperty purposeTitleTextProperty = new TextProperty();
    public TextProperty vendorSdkTitleTextProperty = new TextProperty();
    public TextProperty itemTitleTextProperty = new TextProperty();
    public TextProperty alwaysActiveProperty = new TextProperty();
    public TextProperty dsIdTitleTextProperty = new TextProperty();
    public TextProperty dsIdDescriptionTextProperty = new TextProperty();
    public TextProperty dsIdTextProperty = new TextProperty();
    public TextProperty timeStampTitleTextProperty = new TextProperty();
    public TextProperty timeStampTextProperty = new TextProperty();
    public TextProperty notYetConsentedTextProperty = new TextProperty();
    public LinkProperty vendorListLinkProperty = new LinkProperty();
    public LinkProperty sdkListLinkProperty = new LinkProperty();
    public LinkProperty policyLinkProperty = new LinkProperty();
    public CopyButtonProperty copyButtonProperty = new CopyButtonProperty();
    public LogoProperty logoProperty = new LogoProperty();
    public ButtonProperty acceptAllButtonProperty = new ButtonProperty();
    public ButtonProperty rejectAllButtonProperty = new ButtonProperty();
    public ButtonProperty confirmMyChoiceProperty = new ButtonProperty();
    public CloseButtonProperty closeButtonProperty = new CloseButtonProperty();
}
