/*
 * Sets the powered-by view's visibility from showOTLogo and, when a link colour is present, its
 * text colour.
 */
package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig

/**
 * The "powered by" line shows only when the PC data asks for the logo, in the link colour.
 */
object PoweredByStyler {
    @JvmStatic
    fun style(poweredBy: TextView, otConfiguration: OTConfiguration?, config: PcDataConfig) {
        poweredBy.visibility = if (config.showOTLogo) View.VISIBLE else View.GONE
        // A null or empty linkColor keeps the current colour; parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        config.linkColor?.takeIf { it.isNotEmpty() }?.let { poweredBy.setTextColor(Color.parseColor(it)) }
    }
}
