/*
 * Binds groupsList entries to rows: each bind reads the group's stored consent from the SDK,
 * styles the row from pcDataObj.pcDataConfig and attaches a fresh toggle listener. Config and
 * consent are read on every bind, so changes show once the rows are rebound.
 */
package com.lansano.otpublishers.headless.cmp.ui.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Event.EventHandler
import com.lansano.otpublishers.headless.Internal.Event.UserEvent
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.adapter.AdapterRefreshListener
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import org.json.JSONArray

/**
 * One row per consent group ({"groupId", "groupName", "alwaysActive"}): its name and a consent
 * toggle. A toggle change becomes the SDK's updated choice, which Confirm saves, and is reported as
 * user event 7. Always active groups show their label in place of the toggle.
 */
class PcGroupAdapter(
    val context: Context,
    private val sdk: OTPublishersHeadlessSDK,
    private val eventHandler: EventHandler?,
    refreshListener: AdapterRefreshListener,
    otConfiguration: OTConfiguration?,
    var groupsList: JSONArray,
    private val pcDataObj: PcDataModel,
) : RecyclerView.Adapter<PcGroupAdapter.GroupViewHolder>() {

    /**
     * Kept in the companion, so one value is shared by every adapter instance.
     */
    companion object {
        /** The Preference Center's stored response, shared with the rows. */
        @JvmStatic
        var pcResponse: org.json.JSONObject? = null
    }

    /**
     * requireViewById throws if the inflated layout lacks any of these ids.
     */
    class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = ViewCompat.requireViewById(view, R.id.group_name)
        val alwaysActive: TextView = ViewCompat.requireViewById(view, R.id.group_always_active)
        val toggle: Switch = ViewCompat.requireViewById(view, R.id.group_toggle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pc_group_item, parent, false))

    /**
     * Reassigning groupsList changes this count, but rows refresh only after a notify call.
     */
    override fun getItemCount() = groupsList.length()

    override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
        val group = groupsList.getJSONObject(position)
        // getString throws JSONException when "groupId" is missing, while a missing name shows as
        // empty.
        val groupId = group.getString("groupId")
        val config = pcDataObj.pcDataConfig
        holder.name.text = group.optString("groupName")
        config.itemTitleTextProperty.textColor?.let { holder.name.setTextColor(Color.parseColor(it)) }
        val alwaysActive = group.optBoolean("alwaysActive")
        holder.alwaysActive.visibility = if (alwaysActive) View.VISIBLE else View.GONE
        holder.alwaysActive.text = config.alwaysActiveProperty.text
        config.alwaysActiveProperty.textColor?.let { holder.alwaysActive.setTextColor(Color.parseColor(it)) }
        holder.toggle.visibility = if (alwaysActive) View.GONE else View.VISIBLE
        // Removing the old listener first matters on recycled rows: setting isChecked would
        // otherwise fire it and update consent for the group the row showed before.
        holder.toggle.setOnCheckedChangeListener(null)
        // Only status 1 checks the switch; any other value, such as 0 or -1, leaves it off.
        holder.toggle.isChecked = sdk.getConsentStatusForGroupId(groupId) == 1
        tint(holder.toggle, config.toggleActiveColor, config.toggleInactiveColor)
        holder.toggle.setOnCheckedChangeListener { _, checked ->
            sdk.updatePurposeConsent(groupId, checked)
            val event = UserEvent(7)
            event.id = groupId
            // The event carries the group id with 1 for on or 0 for off.
            event.value = if (checked) 1 else 0
            eventHandler?.handle(event)
        }
    }

    private fun tint(toggle: Switch, active: String?, inactive: String?) {
        // Both colours are required; if either is null or empty the switch keeps whatever tint it
        // already had, including one from an earlier bind.
        if (active.isNullOrEmpty() || inactive.isNullOrEmpty()) return
        // States are matched in order: a checked switch takes the active colour, and the empty
        // state set matches everything else, so it must come last.
        toggle.thumbTintList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(Color.parseColor(active), Color.parseColor(inactive))
        )
    }
}
