/*
 * Maps Preference Center JSON objects onto the SDK's text, button and link properties, choosing
 * each colour with the theme mode fixed at construction. Absent or empty strings are stored as
 * null, except the displayed texts and the link URL, which stay empty.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.view.View
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LinkProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import org.json.JSONObject

/**
 * Reads the Preference Center's UI data. A text is {"text", "textColor", "textColorDark", "fontSize",
 * "fontWeight"}; a button adds "color", "colorDark", "borderColor", "borderRadius", "order" and
 * "show"; the links are {"policyLinkText", "policyLinkUrl"} with a text's colours.
 */
class PcUiDataParser(context: Context?, val themeMode: Int) {

    val colorUtils = ColorUtils()

    /** The back button's colour, once read. */
    var backButtonColor: String? = null

    /** Picks the dark variant in dark mode (theme mode 1) when there is one. */
    class ColorUtils {
        /**
         * Example: themeMode 1 with "#FFFFFF" and "#000000" returns "#000000"; themeMode 0, or an
         * empty dark value, returns "#FFFFFF".
         */
        fun getColor(color: String, themeMode: Int, colorDark: String): String =
            if (themeMode == 1 && colorDark.isNotEmpty()) colorDark else color
    }

    /**
     * For key "textColor" this reads "textColor" and "textColorDark"; optString yields empty for
     * absent keys, so a missing pair ends as null.
     */
    private fun color(data: JSONObject, key: String): String? =
        colorUtils.getColor(data.optString(key), themeMode, data.optString(key + "Dark")).ifEmpty { null }

    fun parseBackButton(backButtonData: JSONObject) {
        backButtonColor = color(backButtonData, "color")
    }

    fun setTextStyle(textProperty: TextProperty, data: JSONObject) {
        textProperty.textColor = color(data, "textColor")
        textProperty.textStyle.fontSize = data.optString("fontSize").ifEmpty { null }
        textProperty.textStyle.fontWeight = data.optString("fontWeight").ifEmpty { null }
    }

    fun getTextProperty(data: JSONObject): TextProperty {
        val textProperty = TextProperty()
        setTextStyle(textProperty, data)
        textProperty.text = data.optString("text")
        return textProperty
    }

    /**
     * getJSONObject throws JSONException when the child is missing, unlike the optional reads in
     * getButtonProperty.
     */
    fun getChildTextProperty(parent: JSONObject, child: String): TextProperty =
        getTextProperty(parent.getJSONObject(child))

    fun getAlwaysActiveProperty(purposeStyling: JSONObject): TextProperty =
        getTextProperty(purposeStyling.getJSONObject("alwaysActiveLabel"))

    fun getButtonProperty(buttons: JSONObject, name: String): ButtonProperty {
        val button = ButtonProperty()
        // An absent button is read as an empty object, giving empty text, null colours and sizes,
        // order 0, and a visible button.
        val data = buttons.optJSONObject(name) ?: JSONObject()
        button.text = data.optString("text")
        button.textColor = color(data, "textColor")
        button.backgroundColor = color(data, "color")
        button.borderColor = color(data, "borderColor")
        button.borderRadius = data.optString("borderRadius").ifEmpty { null }
        button.textStyle.fontSize = data.optString("fontSize").ifEmpty { null }
        button.order = data.optInt("order")
        // "show" defaults to true, so only an explicit false hides the button.
        button.visibility = if (data.optBoolean("show", true)) View.VISIBLE else View.GONE
        return button
    }

    fun getLinkProperty(links: JSONObject): LinkProperty {
        val link = LinkProperty()
        link.url = links.optString("policyLinkUrl")
        setTextStyle(link.linkTextProperty, links)
        link.linkTextProperty.text = links.optString("policyLinkText")
        // An empty or absent URL hides the link text, though its text and style are still set.
        if (link.url.isEmpty()) link.linkTextProperty.visibility = View.GONE
        return link
    }
}
