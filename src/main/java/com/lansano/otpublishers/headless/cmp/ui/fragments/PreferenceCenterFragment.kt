/*
 * Shows a bottom-sheet preference center that reads the stored preference-center JSON from shared
 * preferences, parses it into a PcDataConfig, merges that with PcUiDataProvider's configuration
 * and styles the sheet's header, links, logo, buttons and close control from the result.
 * onCreateView finds the views and registers this fragment as their click listener. When the OT_PC
 * feature is enabled it then parses the data and calls applyPcData, which also gives the stored
 * purpose groups to a PcGroupAdapter. Button clicks and the back key save or reset consent through
 * the SDK, send UserEvents through uiUtils and end in dismissAndNotify. The sdk field must be
 * non-null before onCreateView runs, because that method dereferences it.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.Event.EventHandler
import com.lansano.otpublishers.headless.Internal.Event.UserEvent
import com.lansano.otpublishers.headless.Internal.Helper.ColorLogger
import com.lansano.otpublishers.headless.Internal.Helper.DeviceUtils
import com.lansano.otpublishers.headless.Internal.Helper.MultiProfileHelper
import com.lansano.otpublishers.headless.Internal.Helper.NetworkLogger
import com.lansano.otpublishers.headless.Internal.Helper.ProfileUtils
import com.lansano.otpublishers.headless.Internal.Helper.SharedPrefsProvider
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Internal.StringUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.TextViewHelper
import com.lansano.otpublishers.headless.UI.Helper.UiHelper
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseIconProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig
import com.lansano.otpublishers.headless.UI.UIProperty.PcUiDataProvider
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UnderlineProperty
import com.lansano.otpublishers.headless.UI.PcActionListener
import com.lansano.otpublishers.headless.UI.adapter.AdapterRefreshListener
import com.lansano.otpublishers.headless.UI.fragment.SdkListFragment
import com.lansano.otpublishers.headless.UI.fragment.VendorListFragment
import com.lansano.otpublishers.headless.UI.extensions.ImageLoader
import com.lansano.otpublishers.headless.UI.mobiledatautils.TextLinkSpan
import com.lansano.otpublishers.headless.UI.mobiledatautils.ViewUtils
import com.lansano.otpublishers.headless.cmp.ui.PoweredByStyler
import com.lansano.otpublishers.headless.cmp.ui.adapters.PcGroupAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import com.lansano.otpublishers.headless.cmp.PcUiDataParser

import java.net.MalformedURLException
import java.net.URL
import java.text.DateFormat
import java.util.Date
import java.util.HashMap
import java.util.TimeZone
import java.util.TreeMap

import org.json.JSONArray
import org.json.JSONObject

/**
 * This Class is presents the User with a UI for the Preference Center. It provides the user with a way to alter their
 * Preferences for cookies and within their Data Subject Profiles.
 */
class PreferenceCenterFragment : BottomSheetDialogFragment(), View.OnClickListener,
    PcActionListener,
    AdapterRefreshListener {

    /**
     * Created in onCreate only when the OT_PC feature is enabled and no SDK was set beforehand.
     * onCreateView, handleSdkListFragment, onClick and the back-key handler all dereference it
     * with !!, so it must be non-null by the time the view is built.
     */
    var sdk: OTPublishersHeadlessSDK? = null
    var sdkListFragment: SdkListFragment? =null
    /**
     * When non-null, dismissAndNotify forwards each action to this listener instead of sending the
     * close event itself.
     */
    var actionListener: PcActionListener? = null
    /**
     * Passed to every sendUserEvent call and to the SDK list and vendor list fragments. onDestroy
     * sets it to null, so any event sent afterwards passes a null handler.
     */
    var eventHandler: EventHandler? = EventHandler()
    var otConfiguration: OTConfiguration? = null
    var uiUtils: UiHelper? = null
    var underlineProperty: UnderlineProperty? = null
    var pcUiDataProvider: PcUiDataProvider? = null
    var pcDataConfig: PcDataConfig? = null
    var firstDivider: View? = null
    var secondDivider: View? = null
    var thirdDivider: View? = null
    var purposeDivider: View? = null
    var footerDivider: View? = null
    var dsIdDivider: View? = null
    var poweredByText: TextView? = null
    var vendorSdkTitle: TextView? = null
    var sdkListLink: TextView? = null
    var titleDivider: View? = null
    var vendorDivider: View? = null
    /**
     * Filled from UiHelper.getThemeMode in onCreateView. It is passed as the mode argument to
     * PcUiDataParser and to every getColor call that takes a light and a Dark colour value.
     */
    var themeMode: Int =0
    /**
     * Assigned only inside onCreateView's OT_PC branch, just before applyPcData reads it. Reading
     * it before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var pcDataObj: PcDataModel
    var summaryDescription: TextView? = null
    var summaryTitle: TextView? = null
    var purposeTitle: TextView? = null
    var vendorListLink: TextView? = null
    var policyLink: TextView? = null
    var dsIdTitle: TextView? = null
    var dsIdText: TextView? = null
    var timeStampText: TextView? = null
    var timeStampTitle: TextView? = null
    var dsIdDescription: TextView? = null
    var recyclerView: RecyclerView? = null
    var acceptAllButton: Button? = null
    var confirmChoiceButton: Button? = null
    var rejectAllButton: Button? = null
    var bottomSheetDialog: BottomSheetDialog? = null
    var closeIcon: ImageView? = null
    var pcLogo: ImageView? = null
    var otLogoView: ImageView? = null
    var closeText: TextView? = null
    var closeButton: Button? = null
    var headerLayout: RelativeLayout? = null
    var fragmentContext: Context? = null
    /**
     * Starts as an empty object. onCreateView replaces it with the parsed OT_CMP_PC_DATA string,
     * and applyPcData copies it into the static PcGroupAdapter.pcResponse.
     */
    var pcResponseData = JSONObject()
    var buttonGroupTop: LinearLayout? = null
    var buttonGroupBottom: LinearLayout? = null

    companion object {

        const val DEFAULT_FLAG: Int = 0
    }


    /**
     * Each id here is the one onCreateView looks up for a field, for example s0 for
     * acceptAllButton, u0 for confirmChoiceButton and x0 for rejectAllButton. The three save
     * branches save consent with a label and send their own event, then fall through to send event
     * 17 with the same label and call dismissAndNotify(1, false). They pass false because event 17
     * was already sent. Every other branch returns early and sends no event 17 from here.
     */
    override fun onClick(view: View) {
        val closeUserEvent: UserEvent
        when (view.id) {
            R.id.s0 -> {
                sdk!!.saveConsent("Preference Center - Allow All")
                val userEvent = UserEvent(8)
                uiUtils!!.sendUserEvent(userEvent, eventHandler)
                closeUserEvent = UserEvent(17)
                closeUserEvent.description = "Preference Center - Allow All"
            }
            // S0, T0 and R0 are the ids of closeButton, closeText and closeIcon, so any of the
            // three close controls discards unsaved choices with resetUpdatedConsent. It then
            // sends event 6 and dismisses with action 2. triggerCloseEvent is true, so the close
            // event is sent when no listener exists. The back-key handler in onCreateDialog
            // follows the same steps.
            R.id.S0, R.id.T0, R.id.R0 -> {
                sdk!!.resetUpdatedConsent()
                val userEvent = UserEvent(6)
                uiUtils!!.sendUserEvent(userEvent, eventHandler)
                dismissAndNotify(2, true)
                return
            }
            R.id.u0 -> {
                sdk!!.saveConsent("Preference Center - Confirm")
                val userEvent = UserEvent(10)
                uiUtils!!.sendUserEvent(userEvent, eventHandler)
                closeUserEvent = UserEvent(17)
                closeUserEvent.description = "Preference Center - Confirm"
            }
            R.id.x0 -> {
                sdk!!.saveConsent("Preference Center - Reject All")
                val userEvent = UserEvent(9)
                uiUtils!!.sendUserEvent(userEvent, eventHandler)
                closeUserEvent = UserEvent(17)
                closeUserEvent.description = "Preference Center - Reject All"
            }
            // h1 is policyLink. It opens the configured policy URL and leaves the sheet open.
            R.id.h1 -> {
                StringUtils.openUrl(requireContext(), pcDataConfig!!.policyLinkProperty.url)
                return
            }
            // x5 is otLogoView. Tapping it writes manageServicesLabel into dsIdText through
            // applyLinkText and does not dismiss the sheet.
            R.id.x5 -> {
                UiHelper.applyLinkText(requireContext(),dsIdText!!, pcDataConfig!!.manageServicesLabel)
               return
            }
            // G7 is vendorListLink. Like any unlisted id, such as sdkListLink's F7, it returns at
            // once: no event is sent and the sheet stays open.
            R.id.G7 -> return
            else -> {
                return
            }
        }
        // Reached only from the three save branches, because every other branch returns. That is
        // why closeUserEvent is always assigned here.
        uiUtils!!.sendUserEvent(closeUserEvent, eventHandler)
        dismissAndNotify(1,false)
    }

    /**
     * Dismisses the sheet, then reports action to actionListener when one is set. Without a
     * listener, triggerCloseEvent decides whether a "Preference Center - Close" event 17 is sent.
     * Callers that already sent event 17 pass false so it is not sent twice. dismiss() comes
     * first, so the listener runs after dismissal has been requested.
     */
    fun dismissAndNotify(action: Int, triggerCloseEvent: Boolean) {
        dismiss()
        if (actionListener != null) {
            actionListener!!.onPcAction(action)
        } else { // without an action listener, send the close event
            if(triggerCloseEvent) {
                val consentGivenUserEvent: UserEvent = UserEvent(17)
                consentGivenUserEvent.description = "Preference Center - Close"
                uiUtils!!.sendUserEvent(consentGivenUserEvent,eventHandler)
            }
        }
    }

    /**
     * Handles an action reported to this Preference Center.
     *
     * @param action the reported action
     */
    override fun onPcAction(action: Int) {
        // Action 1 dismisses the sheet and passes the action on to actionListener. It passes false
        // so that no extra close event is sent.
        if (action == 1) {
            dismissAndNotify(action, false)
        }

        if (action == 3) {
            val vendorListFragment =  VendorListFragment.newInstance(eventHandler,otConfiguration)
            vendorListFragment!!.setSdk(sdk!!)
        }

    }

    /**
     * Applies the text, the visibility and an optional text colour, then the font size, and lastly
     * hands the text style and the background and border styling to uiUtils. Color.parseColor
     * throws IllegalArgumentException on a colour string it cannot parse. A fontSize of "14"
     * becomes 14f. An empty fontSize keeps the button's current size, and a non-numeric one makes
     * toFloat throw NumberFormatException.
     */
    @SuppressLint("WrongConstant")
    fun styleButton(button: Button, buttonProperty: ButtonProperty) {
        button.text = buttonProperty.text
        button.visibility = buttonProperty.visibility
        if(!buttonProperty.textColor.isNullOrEmpty()){
            button.setTextColor(Color.parseColor(buttonProperty.textColor))
        }
        if(!StringUtils.isNullOrEmpty(buttonProperty.textStyle.fontSize)) {
            val textSize = if (buttonProperty.textStyle.fontSize != null) buttonProperty.textStyle.fontSize!!.toFloat() else 16f
            button.textSize = textSize
        }
        uiUtils!!.applyButtonTextStyle(button, buttonProperty.textStyle, otConfiguration)

        uiUtils!!.applyButtonStyle(requireContext(), button, buttonProperty, buttonProperty.backgroundColor, buttonProperty.borderColor)

    }

    /**
     * Visibility is always copied. Text, colour, background, size and style are applied only when
     * the property is VISIBLE, so hidden views keep whatever styling they had. A fontSize of "12"
     * becomes 12f, and an empty one leaves the size unchanged.
     */
    fun styleText(textView: TextView, textProperty: TextProperty) {
        textView.visibility = textProperty.visibility
        if (textProperty.visibility == View.VISIBLE) {
            uiUtils!!.applyText(requireContext(),textView, textProperty.text)
            if(!textProperty.textColor.isNullOrEmpty()){
                textView.setTextColor(Color.parseColor(textProperty.textColor))
            }
            uiUtils!!.applyBackgroundColor(textView, textProperty.backgroundColor)
            if(!StringUtils.isNullOrEmpty(textProperty.textStyle.fontSize)) {
                val textSize = if (textProperty.textStyle.fontSize != null) textProperty.textStyle.fontSize!!.toFloat() else 12f
                textView.textSize = textSize
            }
            uiUtils!!.applyTextStyle(textView, textProperty.textStyle, otConfiguration)

        }
    }

    /**
     * Chooses the config property by comparing the view itself (===) against the dsId and
     * timestamp fields, so a view that matches none of them gets no styling. For dsIdText, the
     * styled text is then replaced by the SDK's current active profile. The copy icon's content
     * description is set on every call, whatever view was passed.
     */
    fun bindTextView(config: PcDataConfig, textView: TextView) {
        if (textView === dsIdTitle) {
            styleText(textView, config.dsIdTitleTextProperty)
        } else if (textView === dsIdDescription) {
            styleText(textView, config.dsIdDescriptionTextProperty)
        } else if (textView === dsIdText) {
            styleText(textView, config.dsIdTextProperty)
            dsIdText!!.text = sdk!!.currentActiveProfile
        } else if (textView === timeStampTitle) {
            styleText(textView, config.timeStampTitleTextProperty)
        } else if (textView === timeStampText) {
            styleText(textView, config.timeStampTextProperty)
        }
        otLogoView!!.contentDescription = config.copyButtonProperty.voiceOverText
    }

    /**
     * Does nothing when pcDataConfig is null. It reads the views found in onCreateView and the
     * pcDataObj assigned there, so it must run after both. It paints backgrounds, styles text,
     * links, logo and buttons, reorders the buttons, sets up the close control and divider
     * visibility, binds the group adapter and finally binds the dsId and timestamp texts.
     */
    @SuppressLint("WrongConstant")
    fun applyPcData() {
        pcDataConfig?.let {
            val bgColor = it.backgroundColor

            // The same background colour is used for the header, the group list and the bottom
            // button group. The button reordering below may later turn the bottom group
            // transparent.
            headerLayout!!.setBackgroundColor(Color.parseColor(bgColor))
            recyclerView!!.setBackgroundColor(Color.parseColor(bgColor))

            buttonGroupBottom!!.setBackgroundColor(Color.parseColor(bgColor))
            OTLogger.log("OT_Automation", Log.DEBUG, "BG color PC: " + bgColor)

            styleText(summaryTitle!!, it.summaryTitleTextProperty)
            ViewCompat.setAccessibilityHeading(summaryTitle!!,true)
            styleText(summaryDescription!!, it.summaryTitleDescriptionTextProperty)

            styleText(policyLink!!, it.policyLinkProperty.linkTextProperty)
            ViewCompat.setAccessibilityDelegate(policyLink!!, TextLinkSpan(it.policyLinkProperty.text()))
            // With no underlineProperty at all, the policy link is still underlined. Only an
            // explicit underlined value of false leaves it plain.
            val policyUnderline = underlineProperty
            if (policyUnderline == null || policyUnderline.underlined) {
                policyLink!!.paintFlags = policyLink!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }
            // Vendors and sdkList title style & visibility
            styleText(vendorSdkTitle!!, it.vendorSdkTitleTextProperty)
            ViewCompat.setAccessibilityHeading(vendorSdkTitle!!,true)

            styleText(vendorListLink!!, it.vendorListLinkProperty.linkTextProperty)
            styleText(sdkListLink!!, it.sdkListLinkProperty.linkTextProperty)

            styleText(purposeTitle!!, it.purposeTitleTextProperty)
            // The divider under the purpose title follows the title's visibility, for example GONE
            // when the title is GONE.
            purposeDivider!!.visibility = it.purposeTitleTextProperty.visibility
            ViewCompat.setAccessibilityHeading(purposeTitle!!,true)

            val linkColor = it.linkColor

            // linkColor comes from the item title colour parsed in onCreateView. It colours both
            // list links and also tints the copy icon.
            if (!StringUtils.isNullOrEmpty(linkColor)) {
                TextViewHelper.applyTextColor(vendorListLink!!, linkColor!!)
                TextViewHelper.applyTextColor(sdkListLink!!, linkColor)
                UiHelper.applyTintColor(otLogoView!!, linkColor)
            }
            pcLogo!!.visibility = it.logoProperty.visibility
            // Yields null if pcDataConfig has no value and an empty string when the logo has no
            // voice-over text.
            pcLogo!!.contentDescription = pcDataConfig?.logoProperty?.let { logo -> logo.voiceOverText ?: "" }
            // The logo is sized to half the screen width by one ninth of the value returned for
            // true. For a 1080 wide screen and a value of 2400, integer division gives 540 by 266
            // pixels. It is centred below a top margin.
            if (it.logoProperty.visibility == View.VISIBLE) {
                //set logo size to screen width/2 x height/9
                val deviceHeight = UiHelper.getScreenDimension(requireActivity(), true)
                val deviceWidth = UiHelper.getScreenDimension(requireActivity(), false)
                val tmpWidthPixel = deviceWidth / 2
                val tmpHeightPixel = deviceHeight / 9
                val layoutMargin= resources.getDimensionPixelSize(R.dimen.e)

                //configure margin and layout param for logo
                var relLayoutparams =
                    RelativeLayout.LayoutParams(tmpWidthPixel, tmpHeightPixel)
                relLayoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL)
                relLayoutparams.setMargins(0, layoutMargin, 0, 0)
                pcLogo!!.layoutParams = relLayoutparams

                // on tablets, align the logo to start with an end margin
                if (DeviceUtils.isTablet(requireContext())) {
                    relLayoutparams =
                        RelativeLayout.LayoutParams(tmpWidthPixel, tmpHeightPixel)
                    relLayoutparams.addRule(RelativeLayout.ALIGN_PARENT_START)
                    relLayoutparams.setMargins(0, layoutMargin, resources.getDimensionPixelSize(R.dimen.c), 0)
                    pcLogo!!.layoutParams = relLayoutparams
                }

                // Decides where the logo comes from. If OTT_LOAD_OFFLINE_DATA is false, the logo
                // is loaded over the network unless OTT_OFFLINE_DATA_SET_FLAG is set and there is
                // no connection. If OTT_LOAD_OFFLINE_DATA is true, no network load happens. In
                // either non-network case, the otConfiguration drawable is used when one exists.
                val offlineContext = requireContext()
                val defaultUserPrefs = offlineContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                val multiProfilePrefs = SharedPrefsProvider.getPreferences(offlineContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
                var offlinePrefs: SharedPreferences = defaultUserPrefs
                // With multi-profile enabled, the flags are read from a ProfilePreferences for the
                // id stored under OT_ACTIVE_PROFILE_ID. Otherwise they come from the default user
                // preferences.
                if (MultiProfileHelper.getBoolean(false, multiProfilePrefs, "OT_ENABLE_MULTI_PROFILE")) {
                    offlinePrefs = ProfilePreferences(offlineContext, defaultUserPrefs, defaultUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                }
                var offlineLogoMessage: String? = null
                if (!offlinePrefs.getBoolean("OTT_LOAD_OFFLINE_DATA", false)) {
                    val flagContext = requireContext()
                    val flagUserPrefs = flagContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                    var flagPrefs: SharedPreferences = flagUserPrefs
                    if (MultiProfileHelper.getBoolean(false, SharedPrefsProvider.getPreferences(flagContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE), "OT_ENABLE_MULTI_PROFILE")) {
                        flagPrefs = ProfilePreferences(flagContext, flagUserPrefs, flagUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                    }
                    var loadFromNetwork = true
                    // The connectivity check is made only when offline data has been set. With no
                    // active or connecting network, the network load is skipped.
                    if (flagPrefs.getBoolean("OTT_OFFLINE_DATA_SET_FLAG", false)) {
                        val activeNetworkInfo: NetworkInfo? = (requireContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
                        val isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
                        NetworkLogger.log("isConnected = ", isConnected, "NWUtils", Log.INFO)
                        if (!isConnected) {
                            loadFromNetwork = false
                            if (otConfiguration != null && otConfiguration!!.pcLogo != null) {
                                offlineLogoMessage = "Loading offline set logo for PC."
                            }
                        }
                    }
                    if (loadFromNetwork) {
                        val url: String = it.logoProperty.logoUrl()
                        var modifiedUrl: String? = null
                        // Asks OTCustomConfigurator for a proxy URL for the logo. A malformed logo
                        // URL is logged and leaves modifiedUrl null, and ImageLoader still
                        // receives the original url alongside it.
                        try {
                            val pcLogoUrl = URL(url)
                            val proxyType = OTProxyType.PCLogo(pcLogoUrl)
                            modifiedUrl = OTCustomConfigurator.getProxyDomainURLString(proxyType)
                        } catch (e: MalformedURLException) {
                            OTLogger.log("OTCMPPC", Log.ERROR, "Error while fetching PC Logo using proxy" + e.message)
                        }

                        ImageLoader.loadImage(R.drawable.b, 10000, pcLogo!!, modifiedUrl, url,"Preference Center")
                    }
                } else if (otConfiguration != null && otConfiguration!!.pcLogo != null) {
                    offlineLogoMessage = "Loading offline logo for PC."
                }
                // offlineLogoMessage is set only in branches that have already checked
                // otConfiguration.pcLogo for null, so the !! below holds.
                if (offlineLogoMessage != null) {
                    OTLogger.log("OTCMPPC", Log.DEBUG, offlineLogoMessage)
                    pcLogo!!.setImageDrawable(otConfiguration!!.pcLogo)
                }

            }

            // This method will style the Accept All Button
            styleButton(acceptAllButton!!, it.acceptAllButtonProperty)
            styleButton(rejectAllButton!!, it.rejectAllButtonProperty)
            styleButton(confirmChoiceButton!!, it.confirmMyChoiceProperty)


            // The orders come from the admin configuration. When all three are 0, the layout's
            // default button placement is kept.
            val acceptAllButtonOrder = it.acceptAllButtonProperty.order
            val rejectAllButtonOrder = it.rejectAllButtonProperty.order
            val confirmMyChoiceButtonOrder = it.confirmMyChoiceProperty.order

            if (acceptAllButtonOrder == 0 && rejectAllButtonOrder == 0 && confirmMyChoiceButtonOrder == 0) {
                OTLogger.log("OTCMPPC", Log.DEBUG, "Reordering PC buttons not required")
            } else {
                try {
                    OTLogger.log("OTCMPPC", Log.DEBUG, "Reordering PC buttons as per admin configuration")
                    // Keyed by order value, so two buttons with equal orders share one key and the
                    // later put replaces the earlier. After removeAllViews, only the surviving
                    // button is added back. TreeMap iterates keys in ascending order. Keys below
                    // 10 go to the top group and the rest to the bottom. For example, orders 1, 2
                    // and 10 put accept and reject at the top and confirm at the bottom.
                    val buttonMap = HashMap<Int?, View?>()
                    buttonMap[acceptAllButtonOrder] = acceptAllButton
                    buttonMap[rejectAllButtonOrder] = rejectAllButton
                    buttonMap[confirmMyChoiceButtonOrder] = confirmChoiceButton

                    val buttonTreeMap = TreeMap(buttonMap)
                    buttonGroupTop!!.removeAllViews()
                    buttonGroupBottom!!.removeAllViews()
                    for ((key, view) in buttonTreeMap) {
                        val groupToAddTreeMap =
                            if (key!! < 10) buttonGroupTop else buttonGroupBottom
                        groupToAddTreeMap!!.addView(view)
                    }
                    // when every order is below 10, the bottom button group is empty and hidden
                    if (acceptAllButtonOrder < 10 && rejectAllButtonOrder < 10 && confirmMyChoiceButtonOrder < 10) {
                        buttonGroupBottom!!.visibility = View.INVISIBLE
                        // remove elevation
                        buttonGroupBottom!!.elevation = 0F
                        buttonGroupBottom!!.setBackgroundColor(Color.TRANSPARENT)
                        buttonGroupBottom!!.setPaddingRelative(0, 0, 0, 0)
                    }
                } catch (e: Exception) {
                    OTLogger.log("OTCMPPC", Log.ERROR, "Reordering PC buttons failed, falling back to default:$e")
                    buttonGroupTop!!.removeAllViews()
                    buttonGroupBottom!!.removeAllViews()
                    buttonGroupTop!!.addView(acceptAllButton)
                    buttonGroupTop!!.addView(rejectAllButton)
                    buttonGroupBottom!!.addView(confirmChoiceButton)
                    buttonGroupBottom!!.visibility = View.VISIBLE
                }

            }

            // Only one of three close styles is set up, in this order of priority: a visible icon
            // is tinted; otherwise a showAsLink text link is shown; otherwise a visible close
            // button is styled. The close button's visibility is copied before the checks, so it
            // follows its property in every case.
            val closeButtonProperty = it.closeButtonProperty

            val closeIcon = closeIcon!!
            val closeIconText = closeText!!
            val closeBtn = closeButton!!
            val closeIconProperty = closeButtonProperty.closeIconProperty
            closeIcon.visibility = closeIconProperty.visibility
            closeIcon.contentDescription = closeIconProperty.voiceOverText

            closeBtn.visibility = closeButtonProperty.buttonProperty.visibility
            if (closeIconProperty.visibility == View.VISIBLE) {
                // Parses the configured colour and tints the icon's drawable. An unparsable colour
                // throws IllegalArgumentException.
                closeIcon.drawable.setTint(Color.parseColor(closeIconProperty.color))
            } else if (closeButtonProperty.showAsLink) {
                closeIconText.visibility =View.VISIBLE
                closeIconText.text = closeButtonProperty.buttonProperty.text
                closeIconText.setTextColor(Color.parseColor(closeButtonProperty.buttonProperty.textColor))
                val closeUnderline = underlineProperty
                if (closeUnderline == null || closeUnderline.underlined) {
                    closeIconText.paintFlags = closeIconText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                }
            }else if(closeButtonProperty.buttonProperty.visibility == View.VISIBLE){
                closeBtn.visibility = closeButtonProperty.buttonProperty.visibility
                 val buttonProperty = closeButtonProperty.buttonProperty

                    closeBtn.text = buttonProperty.text
                    if(!buttonProperty.textColor.isNullOrEmpty()){
                        closeBtn.setTextColor(Color.parseColor(buttonProperty.textColor))
                    }
                    if (!StringUtils.isNullOrEmpty(buttonProperty.textStyle.fontSize)) {
                        val textSize = if (buttonProperty.textStyle.fontSize != null) buttonProperty.textStyle.fontSize!!.toFloat() else 16f
                        closeBtn.textSize = textSize
                    }
                    uiUtils!!.applyButtonTextStyle(closeBtn, buttonProperty.textStyle, otConfiguration)
                    uiUtils!!.applyButtonStyle(
                        requireContext(),
                        closeBtn,
                        buttonProperty,
                        buttonProperty.backgroundColor,
                        buttonProperty.borderColor
                    )
            }

            // The footer divider is hidden only when the link style is off and both the close
            // property and its button property are GONE. onCreateView sets both to GONE when the
            // buttons data has no closeButton entry.
            footerDivider!!.visibility =
                if(!closeButtonProperty.showAsLink && closeButtonProperty.visibility == View.GONE && closeButtonProperty.buttonProperty.visibility == View.GONE) View.GONE else View.VISIBLE

            // Reads the stored purpose groups from CMP_Prefs, scoped to the active profile when
            // multi-profile is enabled. A missing or empty OT_CMP_PC_GROUPS gives an empty
            // JSONArray, and malformed JSON throws JSONException. refreshGroupAdapter reads the
            // same data later.
            val adapterContext = requireContext()
            val groupsContext = requireContext()
            var groupsPrefs: SharedPreferences = groupsContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            if (ProfileUtils.isMultiProfileEnabled(groupsContext)) {
                groupsPrefs = ProfilePreferences(groupsContext, groupsPrefs, groupsPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
            }
            val consentStatusMap = groupsPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val liStatusMap = groupsPrefs.getString("OT_CMP_LI_STATUS_MAP", null)
            // the stored status maps are parsed but not used here
            if (!consentStatusMap.isNullOrEmpty()) {
                JSONObject(consentStatusMap)
            }
            if (!liStatusMap.isNullOrEmpty()) {
                JSONObject(liStatusMap)
            }
            val storedGroups = groupsPrefs.getString("OT_CMP_PC_GROUPS", "")
            val pcGroups = if (!storedGroups.isNullOrEmpty()) JSONArray(storedGroups) else JSONArray()

            val adapter =
                PcGroupAdapter(
                    adapterContext,
                    sdk!!,
                    eventHandler,
                    this,
                    otConfiguration,
                    pcGroups,
                    pcDataObj
                )

            // pcResponse is a static field on PcGroupAdapter, so this assignment reaches every
            // adapter instance, not just the one just built.
            PcGroupAdapter.pcResponse = pcResponseData

            recyclerView!!.adapter = adapter

            // The configured divider colour is applied to seven dividers. footerDivider is not
            // among them.
            val dividerColor = pcDataConfig?.dividerColor
            ColorLogger.log("setSectionDividerColor PC: ",dividerColor,"OT_Automation",Log.DEBUG)
            ViewUtils.setDividerColor(dividerColor, firstDivider!!)
            ViewUtils.setDividerColor(dividerColor, secondDivider!!)
            ViewUtils.setDividerColor(dividerColor, titleDivider!!)
            ViewUtils.setDividerColor(dividerColor, vendorDivider!!)
            ViewUtils.setDividerColor(dividerColor, thirdDivider!!)
            ViewUtils.setDividerColor(dividerColor, purposeDivider!!)
            ViewUtils.setDividerColor(dividerColor, dsIdDivider!!)

            // When showDividerBar is true, hideDivider is called on the dsId, first, second and
            // third dividers.
            if (pcDataConfig!!.showDividerBar) {
                UiHelper.hideDivider(dsIdDivider!!)
                UiHelper.hideDivider(firstDivider!!)
                UiHelper.hideDivider(secondDivider!!)
                UiHelper.hideDivider(thirdDivider!!)
            }

            // Divider visibility follows the list links. vendorDivider is hidden when the vendor
            // link is not visible or the SDK link is GONE. When both links are absent, the section
            // title, its divider and thirdDivider are hidden as well. When only the title is GONE,
            // only titleDivider is hidden.
            if (vendorListLink!!.visibility != View.VISIBLE) vendorDivider!!.visibility =
                View.GONE

            if (vendorSdkTitle!!.visibility == View.GONE) titleDivider!!.visibility = View.GONE

            if (sdkListLink!!.visibility == View.GONE) {
                vendorDivider!!.visibility = View.GONE
                if (vendorListLink!!.visibility != View.VISIBLE) {
                    vendorSdkTitle!!.visibility = View.GONE
                    titleDivider!!.visibility = View.GONE
                    thirdDivider!!.visibility = View.GONE
                }
            }

            // Reads the groups again, this time checking multi-profile through the
            // OT_ENABLE_MULTI_PROFILE flag, and hides the SDK list link when no groups are stored.
            // Because this runs after the divider checks above, hiding the link here leaves
            // vendorDivider and the section title as they were set.
            val sdkGroupsContext = requireContext()
            var sdkGroupsPrefs: SharedPreferences = sdkGroupsContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            val sdkDefaultUserPrefs = SharedPrefsProvider.getPreferences(sdkGroupsContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            if (MultiProfileHelper.getBoolean(false, sdkDefaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                sdkGroupsPrefs = ProfilePreferences(sdkGroupsContext, sdkGroupsPrefs, sdkGroupsPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
            }
            val sdkConsentStatusMap = sdkGroupsPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val sdkLiStatusMap = sdkGroupsPrefs.getString("OT_CMP_LI_STATUS_MAP", null)
            if (!sdkConsentStatusMap.isNullOrEmpty()) {
                JSONObject(sdkConsentStatusMap)
            }
            if (!sdkLiStatusMap.isNullOrEmpty()) {
                JSONObject(sdkLiStatusMap)
            }
            val sdkStoredGroups = sdkGroupsPrefs.getString("OT_CMP_PC_GROUPS", "")

            if ((if (!sdkStoredGroups.isNullOrEmpty()) JSONArray(sdkStoredGroups) else JSONArray()).length() == 0)
                sdkListLink!!.visibility = View.GONE


            PoweredByStyler.style(poweredByText!!, otConfiguration,pcDataConfig!!)

            // The string is compared with "true" ignoring case, and onCreateView sets it only when
            // dsIdDetails data exists. Otherwise the dsId texts, the copy icon and the dsId
            // divider are hidden. The timestamp views are bound in both cases; their properties
            // are set to GONE in onCreateView when there are no dsId details.
            if (it.dsIdDetailsEnabled.equals("true", ignoreCase = true)) {
                bindTextView(it, dsIdTitle!!)
                bindTextView(it, dsIdDescription!!)
                bindTextView(it, dsIdText!!)
            } else {
                dsIdTitle!!.visibility = View.GONE
                dsIdText!!.visibility = View.GONE
                dsIdDescription!!.visibility = View.GONE
                otLogoView!!.visibility = View.GONE
                dsIdDivider!!.visibility = View.GONE
            }

            bindTextView(it, timeStampTitle!!)
            bindTextView(it, timeStampText!!)

        }

    }

    /**
     * Re-applies the bottom sheet setup after a configuration change. uiUtils is created in
     * onCreateView, so that must have run first.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        uiUtils!!.setupBottomSheet(activity,bottomSheetDialog)
    }

    /**
     * retainInstance keeps this fragment instance, and with it fields such as sdk, across activity
     * recreation. An SDK is built from the application context only when OT_PC is enabled and none
     * was set beforehand. The fragment is registered under "OT_PC" in every case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        if (ViewUtils.isFeatureEnabled(context, "OT_PC")) {
            val mContext = requireContext().applicationContext
            if (mContext != null && sdk == null) {
                sdk = OTPublishersHeadlessSDK(mContext)
            }
        }
        ViewUtils.registerFragment(this@PreferenceCenterFragment, activity, "OT_PC")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The listener runs when the dialog is shown, after onCreateView, and dereferences
        // pcDataConfig, so the OT_PC branch must have assigned it. The sheet cannot be cancelled
        // or dismissed by an outside touch, so leaving it always goes through the handlers here or
        // in onClick.
        dialog.setOnShowListener { dialogInterface : DialogInterface ->

            bottomSheetDialog = dialogInterface as BottomSheetDialog

            if(ViewUtils.isFeatureEnabled(activity, "OT_PConCreateDialog")){
                uiUtils!!.setupBottomSheet(requireActivity(),bottomSheetDialog)
            }

            bottomSheetDialog!!.setCancelable(false)
            bottomSheetDialog!!.setCanceledOnTouchOutside(false)
            bottomSheetDialog!!.setTitle(pcDataConfig!!.regionAriaLabel)
            // Only ACTION_UP of the back key is handled, so one press runs once. It follows the
            // same steps as the close controls: reset unsaved consent, send event 6, dismiss with
            // action 2. It returns true to consume the key, and false for every other key so those
            // keep default handling.
            bottomSheetDialog!!.setOnKeyListener { anInterface, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    sdk!!.resetUpdatedConsent()
                    val userEvent = UserEvent(6)
                    uiUtils!!.sendUserEvent(userEvent, eventHandler)
                    dismissAndNotify(2, true)
                    return@setOnKeyListener true
                }
                false
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // fragmentContext is used later for the feature check, for logging the view hierarchy and
        // as the parser's context.
        fragmentContext = context
        val fragment: VendorListFragment? = VendorListFragment.newInstance(eventHandler,otConfiguration)
        fragment!!.setSdk(sdk!!)

        val configuration = otConfiguration

        handleSdkListFragment(configuration)


        // uiUtils is created here. styleButton, styleText, onClick and onConfigurationChanged all
        // dereference it, so they depend on this method having run.
        uiUtils = UiHelper()
        val otContextWrapper =
            uiUtils!!.getOTView(requireContext(), inflater, container, R.layout.c)
        recyclerView = otContextWrapper.findViewById(R.id.w4)


        //initializing the recycler view
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = LinearLayoutManager(activity)
        recyclerView!!.isNestedScrollingEnabled = false

        headerLayout = otContextWrapper.findViewById(R.id.s4)
        buttonGroupBottom = otContextWrapper.findViewById(R.id.N1)
        buttonGroupTop = otContextWrapper.findViewById(R.id.H)
        summaryTitle = otContextWrapper.findViewById(R.id.M2)
        purposeTitle = otContextWrapper.findViewById(R.id.v4)

        confirmChoiceButton = otContextWrapper.findViewById(R.id.u0)
        summaryDescription = otContextWrapper.findViewById(R.id.J2)
        closeIcon = otContextWrapper.findViewById(R.id.R0)
        closeText = otContextWrapper.findViewById(R.id.T0)
        closeButton = otContextWrapper.findViewById(R.id.S0)
        vendorSdkTitle = otContextWrapper.findViewById(R.id.o3)
        sdkListLink = otContextWrapper.findViewById(R.id.F7)
        titleDivider = otContextWrapper.findViewById(R.id.m3)
        vendorDivider = otContextWrapper.findViewById(R.id.l3)

        vendorListLink = otContextWrapper.findViewById(R.id.G7)

        rejectAllButton = otContextWrapper.findViewById(R.id.x0)
        acceptAllButton = otContextWrapper.findViewById(R.id.s0)
        policyLink = otContextWrapper.findViewById(R.id.h1)
        pcLogo = otContextWrapper.findViewById(R.id.t4)

        otLogoView = otContextWrapper.findViewById(R.id.x5)
        firstDivider = otContextWrapper.findViewById(R.id.n3)
        dsIdDivider = otContextWrapper.findViewById(R.id.E1)
        secondDivider = otContextWrapper.findViewById(R.id.f3)
        thirdDivider = otContextWrapper.findViewById(R.id.i3)
        purposeDivider = otContextWrapper.findViewById(R.id.j3)
        footerDivider = otContextWrapper.findViewById(R.id.u4)

        dsIdTitle = otContextWrapper.findViewById(R.id.H1)
        dsIdText = otContextWrapper.findViewById(R.id.F1)
        timeStampText = otContextWrapper.findViewById(R.id.y5)
        timeStampTitle = otContextWrapper.findViewById(R.id.z5)
        dsIdDescription = otContextWrapper.findViewById(R.id.G1)
        poweredByText = otContextWrapper.findViewById(R.id.N7)
        // setupButtonGroup is applied to the bottom group before applyPcData, which may later
        // empty it, hide it or clear its padding while reordering buttons.
        uiUtils!!.setupButtonGroup(buttonGroupBottom!!,requireContext())
        // Ten views route taps to onClick. sdkListLink's id has no branch there, so its taps
        // return without action.
        acceptAllButton!!.setOnClickListener(this)
        closeIcon!!.setOnClickListener(this)
        closeText!!.setOnClickListener(this)
        closeButton!!.setOnClickListener(this)
        confirmChoiceButton!!.setOnClickListener(this)
        rejectAllButton!!.setOnClickListener(this)
        policyLink!!.setOnClickListener(this)
        vendorListLink!!.setOnClickListener(this)
        sdkListLink!!.setOnClickListener(this)
        otLogoView!!.setOnClickListener(this)


        // The parsing and styling below run only under the OT_PC feature. Without it the views
        // stay unstyled, and pcDataConfig and pcDataObj stay unassigned.
        if (ViewUtils.isFeatureEnabled(fragmentContext, "OT_PC")) {
            ViewUtils.logViewHierarchy("OTCMPPC", fragmentContext, otContextWrapper)

            themeMode = UiHelper.getThemeMode(requireContext(),otConfiguration)
            val prefsContext = requireContext()
            val cmpPrefs = prefsContext.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            val defaultUserPrefs = SharedPrefsProvider.getPreferences(prefsContext, "OTT_DEFAULT_USER", Context.MODE_PRIVATE)
            var activePrefs: SharedPreferences = cmpPrefs
            // with multiple profiles enabled, the active profile's preferences are read
            if (MultiProfileHelper.getBoolean(false, defaultUserPrefs, "OT_ENABLE_MULTI_PROFILE")) {
                activePrefs = ProfilePreferences(prefsContext, cmpPrefs, cmpPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
            }
            // Expects OT_CMP_PC_DATA, read from the active profile's preferences, to hold a JSON
            // object. JSONObject throws JSONException when the text is not one.
            val pcData = activePrefs.getString("OT_CMP_PC_DATA", "")
            pcResponseData = (if (pcData != null) JSONObject(pcData) else null)!!
            pcUiDataProvider = PcUiDataProvider(requireContext())

            val provider = pcUiDataProvider!!
            val mode = themeMode
            val ctx = fragmentContext
            val responseData = pcResponseData
            // The provider's own PC configuration is kept here and merged with the parsed config
            // further down.
            val uiPcDataConfig = provider.uiConfig.pcDataConfig
            val parser = PcUiDataParser(ctx, mode)
            val config = PcDataConfig()
            var generalData = JSONObject()
            // With an empty response, config keeps its defaults and generalData stays an empty
            // object, so the opt getters below return false or "". When there is data, pcUIData is
            // required, and getJSONObject throws JSONException if it is missing.
            if (responseData.length() > 0) {
                val pcUIData = responseData.getJSONObject("pcUIData")
                if (pcUIData.has("general")) {
                    generalData = pcUIData.getJSONObject("general")
                    if (generalData.has("backButton")) {
                        val backBtnData = generalData.getJSONObject("backButton")
                        parser.parseBackButton(backBtnData)
                    }
                    // Each colour is resolved by getColor from a light value, the theme mode and a
                    // matching Dark value.
                    config.backgroundColor = parser.colorUtils.getColor(
                        generalData.optString("backgroundColor"), mode, generalData.optString("backgroundColorDark"))
                    config.toggleActiveColor = parser.colorUtils.getColor(
                        generalData.optString("toggleActiveColor"), mode, generalData.optString("toggleActiveColorDark"))
                    config.toggleInactiveColor = parser.colorUtils.getColor(
                        generalData.optString("toggleInactiveColor"), mode, generalData.optString("toggleInactiveColorDark"))
                    // Line-break colour sets both lineBreakEnabled and dividerColor, but only when
                    // the value is non-empty.
                    if (generalData.has("lineBreakColor")) {
                        val lineBreakColor = generalData.optString("lineBreakColor")
                        if (!lineBreakColor.isNullOrEmpty()) {
                            config.lineBreakEnabled = "true"
                            config.dividerColor = parser.colorUtils.getColor(
                                generalData.optString("lineBreakColor"), mode, generalData.optString("lineBreakColorDark"))
                        }
                    }
                    config.consentText = generalData.optString("consentText")
                    config.sdkLevelOptOutShow = generalData.optBoolean("sdkLevelOptOutShow").toString()
                    config.useRTL = generalData.optBoolean("useRTL")
                    config.regionAriaLabel = generalData.optString("regionAriaLabel")
                    // The manage-services title needs a non-empty label and sdkListShow set to
                    // true. If the label is present and sdkListShow is missing, getBoolean throws
                    // JSONException.
                    val showManageServices = generalData.has("sdkListManageServicesLabel") &&
                        !generalData.optString("sdkListManageServicesLabel").isNullOrEmpty() &&
                        generalData.getBoolean("sdkListShow")
                    // purposeTree.styling.headerTitle is required. It is the base style for the
                    // purpose, manage-services, dsId and timestamp titles and, until item titles
                    // override them, the list links.
                    val purposeStylingData = pcUIData.getJSONObject("purposeTree").getJSONObject("styling")
                    val headerTitleData = purposeStylingData.getJSONObject("headerTitle")
                    if (showManageServices) {
                        val manageServicesTitle = TextProperty()
                        manageServicesTitle.text = generalData.optString("sdkListManageServicesLabel")
                        parser.setTextStyle(manageServicesTitle, headerTitleData)
                        manageServicesTitle.enabled = "true"
                        config.vendorSdkTitleTextProperty = manageServicesTitle
                    }
                    val purposeTitleProperty = TextProperty()
                    parser.setTextStyle(purposeTitleProperty, headerTitleData)
                    purposeTitleProperty.text = headerTitleData.getString("text")
                    config.purposeTitleTextProperty = purposeTitleProperty
                    // Separate getTextProperty calls build the dsId and timestamp title
                    // properties. Their text is filled in from the dsIdDetails block below.
                    config.dsIdTitleTextProperty = parser.getTextProperty(headerTitleData)
                    config.timeStampTitleTextProperty = parser.getTextProperty(headerTitleData)
                    val vendorListText = TextProperty()
                    if (generalData.has("vendorsListLabel") && !generalData.optString("vendorsListLabel").isNullOrEmpty()) {
                        parser.setTextStyle(vendorListText, headerTitleData)
                        vendorListText.text = generalData.optString("vendorsListLabel")
                    } else {
                        vendorListText.visibility = View.GONE
                    }
                    config.vendorListLinkProperty.linkTextProperty = vendorListText
                    val sdkListText = TextProperty()
                    if (generalData.has("sdkListShow") && generalData.optBoolean("sdkListShow")) {
                        parser.setTextStyle(sdkListText, headerTitleData)
                        sdkListText.text = generalData.optString("sdkListLabel")
                    } else {
                        sdkListText.visibility = View.GONE
                    }
                    config.sdkListLinkProperty.linkTextProperty = sdkListText
                    config.showOTLogo = generalData.optBoolean("showOTLogo")
                    if (purposeStylingData.has("alwaysActiveLabel")) {
                        config.alwaysActiveProperty = parser.getAlwaysActiveProperty(purposeStylingData)
                    }
                    // When itemTitle exists, its style replaces the header-based vendor list and
                    // SDK list link properties built above. Its text colour becomes linkColor, and
                    // the !! requires that colour to be non-null.
                    if (purposeStylingData.has("itemTitle")) {
                        val itemTitleData = purposeStylingData.getJSONObject("itemTitle")
                        val itemTitleProperty = parser.getTextProperty(itemTitleData)
                        config.itemTitleTextProperty = itemTitleProperty
                        config.linkColor = itemTitleProperty.textColor!!
                        val itemVendorListText = TextProperty()
                        if (generalData.has("vendorsListLabel") && !generalData.optString("vendorsListLabel").isNullOrEmpty()) {
                            parser.setTextStyle(itemVendorListText, itemTitleData)
                            itemVendorListText.text = generalData.optString("vendorsListLabel")
                        } else {
                            itemVendorListText.visibility = View.GONE
                        }
                        config.vendorListLinkProperty.linkTextProperty = itemVendorListText
                        val itemSdkListText = TextProperty()
                        if (generalData.has("sdkListShow") && generalData.optBoolean("sdkListShow")) {
                            parser.setTextStyle(itemSdkListText, itemTitleData)
                            itemSdkListText.text = generalData.optString("sdkListLabel")
                        } else {
                            itemSdkListText.visibility = View.GONE
                        }
                        config.sdkListLinkProperty.linkTextProperty = itemSdkListText
                    }
                    // getChildTextProperty is called twice with "description": once for the
                    // summary and once for the dsId description, whose text is replaced from
                    // dsIdData below.
                    if (pcUIData.has("summary")) {
                        val summaryData = pcUIData.getJSONObject("summary")
                        config.summaryTitleTextProperty = parser.getChildTextProperty(summaryData, "title")
                        config.summaryTitleDescriptionTextProperty = parser.getChildTextProperty(summaryData, "description")
                        config.dsIdDescriptionTextProperty = parser.getChildTextProperty(summaryData, "description")
                    }
                    if (pcUIData.has("dsIdDetails")) {
                        config.dsIdDetailsEnabled = "true"
                        val dsIdData = pcUIData.getJSONObject("dsIdDetails")
                        // The dsId, timestamp and not-yet-consented properties all point to the
                        // same object that config.itemTitleTextProperty holds. Every text
                        // assignment to one of them changes all four. The notYetConsented text set
                        // below is overwritten by the timestamp text at the end of this block.
                        val itemTitleProperty = config.itemTitleTextProperty
                        config.dsIdTextProperty = itemTitleProperty
                        config.timeStampTextProperty = itemTitleProperty
                        config.notYetConsentedTextProperty = itemTitleProperty
                        config.dsIdTitleTextProperty.text = dsIdData.optString("titleText")
                        config.timeStampTitleTextProperty.text = dsIdData.optString("timestampTitleText")
                        config.showDividerBar = dsIdData.optBoolean("showDividerBar")
                        config.notYetConsentedTextProperty.text = dsIdData.optString("notYetConsentedText")
                        config.dsIdDescriptionTextProperty.text = dsIdData.optString("descriptionText")
                        config.copyButtonProperty.voiceOverText = dsIdData.optString("copyButtonVoiceOverLabel")
                        val consentUserPrefs = ctx!!.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                        var lastConsentPrefs: SharedPreferences = consentUserPrefs
                        if (MultiProfileHelper.getBoolean(false,
                                ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE),
                                "OT_ENABLE_MULTI_PROFILE")) {
                            lastConsentPrefs = ProfilePreferences(ctx, consentUserPrefs, consentUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                        }
                        // OTT_LAST_GIVEN_CONSENT defaults to "0", and a value of 0 or empty counts
                        // as not yet consented. The value is read again from the same
                        // profile-scoped preferences before formatting. A non-numeric value makes
                        // toLong throw NumberFormatException.
                        val lastConsent = lastConsentPrefs.getString("OTT_LAST_GIVEN_CONSENT", "0")
                        val timeStamp: String?
                        if ((if (StringUtils.isNullOrEmpty(lastConsent)) 0L else lastConsent!!.toLong()) != 0L) {
                            val givenUserPrefs = ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)
                            var givenConsentPrefs: SharedPreferences = givenUserPrefs
                            if (MultiProfileHelper.getBoolean(false,
                                    ctx.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE),
                                    "OT_ENABLE_MULTI_PROFILE")) {
                                givenConsentPrefs = ProfilePreferences(ctx, givenUserPrefs, givenUserPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
                            }
                            val lastGivenConsent = givenConsentPrefs.getString("OTT_LAST_GIVEN_CONSENT", "0")
                            val consentMillis = if (!StringUtils.isNullOrEmpty(lastGivenConsent)) lastGivenConsent!!.toLong() else 0L
                            // The consent time in milliseconds is formatted as yyyy-MM-dd HH:mm:ss
                            // in the device's default time zone.
                            val timeZone = TimeZone.getDefault()
                            val dateFormat: DateFormat = StringUtils.getDateFormat("yyyy-MM-dd HH:mm:ss")
                            dateFormat.timeZone = timeZone
                            val date = Date()
                            date.time = consentMillis
                            timeStamp = dateFormat.format(date)
                        } else {
                            timeStamp = dsIdData.optString("notYetConsentedText")
                        }
                        config.timeStampTextProperty.text = timeStamp
                    } else {
                        config.dsIdTextProperty.visibility = View.GONE
                        config.timeStampTextProperty.visibility = View.GONE
                        val notYetConsentedProperty = config.notYetConsentedTextProperty
                        notYetConsentedProperty.visibility = View.GONE
                        val dsIdTitleProperty = config.dsIdTitleTextProperty
                        val timeStampTitleProperty = config.timeStampTitleTextProperty
                        dsIdTitleProperty.visibility = View.GONE
                        timeStampTitleProperty.visibility = View.GONE
                        notYetConsentedProperty.visibility = View.GONE
                        config.dsIdDescriptionTextProperty.visibility = View.GONE
                        config.copyButtonProperty.visibility = View.GONE
                    }
                }
                // The logo is shown only when the data has a "logo" entry. A missing url or
                // voice-over text becomes an empty string.
                val logoProperty = LogoProperty()
                if (pcUIData.has("logo")) {
                    logoProperty.showLogo = "true"
                    logoProperty.visibility = View.VISIBLE
                    val logoData = pcUIData.getJSONObject("logo")
                    logoProperty.url = logoData.optString("url", "")
                    logoProperty.voiceOverText = logoData.optString("logoVoiceOverText", "")
                } else {
                    logoProperty.visibility = View.GONE
                }
                config.logoProperty = logoProperty
                // The three action buttons are read under acceptAll, rejectAll and
                // savePreferencesButton. The close control is built as an icon, a text link or a
                // filled button, depending on showText and showAsLink.
                if (pcUIData.has("buttons")) {
                    val buttonData = pcUIData.getJSONObject("buttons")
                    config.acceptAllButtonProperty = parser.getButtonProperty(buttonData, "acceptAll")
                    config.rejectAllButtonProperty = parser.getButtonProperty(buttonData, "rejectAll")
                    config.confirmMyChoiceProperty = parser.getButtonProperty(buttonData, "savePreferencesButton")
                    val closeModel = CloseButtonProperty()
                    if (buttonData.has("closeButton")) {
                        val closeData = buttonData.getJSONObject("closeButton")
                        val showText = closeData.optBoolean("showText")
                        val showAsLink = closeData.optBoolean("showAsLink")
                        // With showText false, only the icon is shown. Its tint comes from the
                        // light and dark image colours, and its spoken label from
                        // closeBtnVoiceOverText.
                        if (!showText) {
                            val closeIconProperty = CloseIconProperty()
                            closeIconProperty.visibility = View.VISIBLE
                            closeModel.buttonProperty.visibility = View.GONE
                            closeIconProperty.color = parser.colorUtils.getColor(
                                closeData.optString("imgcolor"), mode, closeData.optString("imgcolorDark"))
                            closeIconProperty.voiceOverText = closeData.optString("closeBtnVoiceOverText")
                            closeModel.closeIconProperty = closeIconProperty
                        } else {
                            val buttonProperty = ButtonProperty()
                            buttonProperty.text = closeData.getString("text")
                            buttonProperty.textColor = parser.colorUtils.getColor(
                                closeData.getString("textColor"), mode, closeData.getString("textColorDark"))
                            buttonProperty.textStyle.fontSize = closeData.optString("fontSize")
                            if (showAsLink) {
                                closeModel.showAsLink = true
                                buttonProperty.visibility = View.GONE
                            } else {
                                buttonProperty.backgroundColor = parser.colorUtils.getColor(
                                    closeData.getString("color"), mode, closeData.getString("colorDark"))
                                buttonProperty.borderRadius = closeData.optString("borderRadius")
                            }
                            closeModel.buttonProperty = buttonProperty
                            closeModel.closeIconProperty.visibility = View.GONE
                        }
                    } else {
                        closeModel.visibility = View.GONE
                        closeModel.buttonProperty.visibility = View.GONE
                        closeModel.closeIconProperty.visibility = View.GONE
                    }
                    config.closeButtonProperty = closeModel
                }
                if (pcUIData.has("links")) {
                    val linkData = pcUIData.getJSONObject("links")
                    config.policyLinkProperty = parser.getLinkProperty(linkData)
                }
            }
            // The model's flags and texts come from generalData, which is an empty object when
            // there is no general section. appConfig is required: optJSONObject returns null when
            // it is absent, and the !! then throws NullPointerException. The template counts as
            // IAB2V2 whatever its letter case.
            val appConfig = responseData.optJSONObject("appConfig")
            val useRTL = generalData.optBoolean("useRTL")
            val consentText = generalData.optString("consentText")
            val legitInterestText = generalData.optString("legitInterestText")
            val illustrationsTitleText = generalData.optString("illustrationsTitleText")
            val allowAllConsentText = generalData.optString("allowAllConsentText")
            val showOTLogo = generalData.optBoolean("showOTLogo")
            val sdkListLabel = generalData.optString("sdkListLabel")
            val sdkLevelOptOutShow = generalData.optBoolean("sdkLevelOptOutShow")
            val buttonBorderShow = generalData.optBoolean("buttonBorderShow")
            val isIab2v2 = appConfig!!.optString("templateType", "").equals("IAB2V2", ignoreCase = true)
            val dataModel = PcDataModel(
                useRTL,
                isIab2v2,
                consentText,
                legitInterestText,
                illustrationsTitleText,
                allowAllConsentText,
                sdkLevelOptOutShow,
                sdkListLabel,
                buttonBorderShow,
                showOTLogo,
                config
            )
            // The merged result replaces the config passed to the constructor. That merged config
            // is what applyPcData and onCreateDialog read through pcDataConfig.
            dataModel.pcDataConfig = provider.propertyMerger.mergeProperties(
                uiPcDataConfig,
                config,
                provider.uiConfig.underlineProperty
            )
            pcDataObj = dataModel
            pcDataConfig = dataModel.pcDataConfig
            // Used by applyPcData to decide underlining of the policy link and the close link.
            underlineProperty = pcUiDataProvider!!.uiConfig.underlineProperty

            // Runs last, once pcDataObj, pcDataConfig and underlineProperty are all assigned.
            applyPcData()

        }


        return otContextWrapper
    }

    /**
     * Builds an SdkListFragment tagged "OT_SDK_LIST", gives it the configuration, this fragment as
     * listener and the SDK, and keeps it in the sdkListFragment field. sdk must already be
     * non-null.
     */
    private fun handleSdkListFragment(configuration: OTConfiguration?) {
        val args = Bundle()
        args.putString("FRAGMENT_TAG", "OT_SDK_LIST")
        val sdkListFragment = SdkListFragment()
        sdkListFragment.setArguments(args)
        sdkListFragment.otConfiguration = configuration
        this.sdkListFragment = sdkListFragment
        sdkListFragment.setListener(this)
        this.sdkListFragment!!.setSdk(sdk!!)
    }

    /**
     * Clearing the handler means events sent after destruction pass null to sendUserEvent.
     */
    override fun onDestroy() {
        super.onDestroy()
        eventHandler = null
    }

    /**
     * Does nothing until applyPcData has set an adapter. It re-reads the stored groups through the
     * adapter's context, using the same profile scoping as applyPcData, and swaps them into the
     * adapter. It then reports positions 0 to length minus 1 as changed; for example, 4 stored
     * groups refresh positions 0 to 3.
     */
    override fun refreshGroupAdapter() {
        if (recyclerView!!.adapter != null) {
            val adapter = recyclerView!!.adapter as PcGroupAdapter
            val adapterContext = adapter.context
            var groupsPrefs: SharedPreferences = adapterContext.getSharedPreferences(
                "com.lansano.otpublishers.headless.preferenceCMP_Prefs", Context.MODE_PRIVATE)
            if (ProfileUtils.isMultiProfileEnabled(adapterContext)) {
                groupsPrefs = ProfilePreferences(adapterContext, groupsPrefs, groupsPrefs.getString("OT_ACTIVE_PROFILE_ID", ""))
            }
            val consentStatusMap = groupsPrefs.getString("OT_CMP_CONSENT_STATUS_MAP", null)
            val liStatusMap = groupsPrefs.getString("OT_CMP_LI_STATUS_MAP", null)
            // the stored status maps are parsed but not used here
            if (!consentStatusMap.isNullOrEmpty()) {
                JSONObject(consentStatusMap)
            }
            if (!liStatusMap.isNullOrEmpty()) {
                JSONObject(liStatusMap)
            }
            var groups = JSONArray()
            val storedGroups = groupsPrefs.getString("OT_CMP_PC_GROUPS", "")
            if (!storedGroups.isNullOrEmpty()) {
                groups = JSONArray(storedGroups)
            }
            adapter.groupsList = groups
            adapter.notifyItemRangeChanged(0, groups.length())
        }
    }

}
