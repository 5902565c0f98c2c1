/*
 * Turns a JSON string into a FullConfig with two ReviewConfig tiers, read from the
 * casual_user_config and power_user_config objects. parseJson parses the root, then runs
 * parseConfig once per tier, each with its own defaults for the optional fields. Malformed text or
 * a bad tier object ends in IllegalArgumentException carrying the offending JSON, while a missing
 * tier key throws straight from org.json.
 */
package io.torverel.app.review.config

import org.json.JSONObject

object ConfigJsonParser {

    fun parseJson(json: String): FullConfig {
        val root: JSONObject = try {
            JSONObject(json)
        }catch (t: Throwable) {
            //Json parsing failed -> fail hard
            throw IllegalArgumentException("Invalid JSON? $json", t)
        }
        val casualConfigObj = root.getJSONObject("casual_user_config")
        val casualUserConfig: ReviewConfig = try {
            // Casual defaults are a counter of 2, the pre-prompt shown and the in-app rating
            // library off, used only where the tier omits the key.
            parseConfig(
                obj = casualConfigObj,
                defaultCoreActionsCounter = 2,
                defaultShowPrePrompt = true,
                defaultUseInAppRatingLibrary = false,
            )
        }catch (t: Throwable) {
            //Json parsing failed -> fail hard
            throw IllegalArgumentException("Invalid JSON? $casualConfigObj", t)
        }

        val powerUserConfigObj = root.getJSONObject("power_user_config")
        val powerUserConfig: ReviewConfig = try {
            // Power defaults are 25, no pre-prompt and the library on; with both counters left at
            // default, getConfigForCoreActionsCounter picks power from 25 actions and casual from
            // 2 to 24.
            parseConfig(
                obj = powerUserConfigObj,
                defaultCoreActionsCounter = 25,
                defaultShowPrePrompt = false,
                defaultUseInAppRatingLibrary = true,
            )
        }catch (t: Throwable) {
            //Json parsing failed -> fail hard
            throw IllegalArgumentException("Invalid JSON? $powerUserConfigObj", t)
        }

        return FullConfig(
            casualUserConfig = casualUserConfig,
            powerUserConfig = powerUserConfig
        )
    }

    /**
     * core_action_triggers is required, the three gating fields fall back to the given defaults,
     * and the pre-prompt fields are read only when the pre-prompt is on.
     */
    private fun parseConfig(
        obj: JSONObject,
        defaultCoreActionsCounter: Int,
        defaultShowPrePrompt: Boolean,
        defaultUseInAppRatingLibrary: Boolean,
    ): ReviewConfig {
        //compulsory fields:
        val coreActionTriggers = obj.getJSONArray("core_action_triggers").let {
            val list = ArrayList<String>()
            // Copies the array in order; an empty array or duplicate triggers pass through as they
            // are.
            for (i in 0 until it.length()) {
                list.add(it.getString(i))
            }
            list
        }

        //optional fields
        val coreActionsCounter = if (obj.has("core_actions_counter")) {
            obj.getInt("core_actions_counter")
        } else {
            defaultCoreActionsCounter
        }

        val showPrePrompt = if (obj.has("show_pre_prompt")) {
            obj.getBoolean("show_pre_prompt")
        } else {
            defaultShowPrePrompt
        }

        val useInAppRatingLibrary = if (obj.has("use_in_app_reviews_library")) {
            obj.getBoolean("use_in_app_reviews_library")
        } else {
            defaultUseInAppRatingLibrary
        }

        //Fields only needed if showPrePrompt = true
        var prePromptStyle = "1"
        // These placeholders stay in the result when the pre-prompt is off, giving style 1, zero
        // cooldowns, a zero cap and RATE.
        var prePromptSessionsCoolDown = 0
        var prePromptCoreActionsCoolDown = 0
        var prePromptShowCap = 0
        var prePromptRateCta: RateCTAOption = RateCTAOption.RATE
        // With the pre-prompt on, all five keys are required, and a missing one fails the whole
        // parse.
        if (showPrePrompt) {
            prePromptSessionsCoolDown = obj.getInt("pre_prompt_sessions_cooldown")
            prePromptCoreActionsCoolDown = obj.getInt("pre_prompt_core_actions_cooldown")
            prePromptShowCap = obj.getInt("pre_prompt_show_cap")
            // An unknown CTA id falls back to RATE instead of failing.
            prePromptRateCta = RateCTAOption.getById(obj.getString("pre_prompt_rate_cta"))
                //If not found
                ?: RateCTAOption.RATE
            prePromptStyle = obj.getString("pre_prompt_style")
        }

        return ReviewConfig(
            coreActionTriggers = coreActionTriggers,
            coreActionsCounter = coreActionsCounter,
            showPrePrompt = showPrePrompt,
            useInAppRatingLibrary = useInAppRatingLibrary,
            prePromptStyle = prePromptStyle,
            prePromptSessionsCoolDown= prePromptSessionsCoolDown,
            prePromptCoreActionsCoolDown = prePromptCoreActionsCoolDown,
            prePromptShowCap = prePromptShowCap,
            prePromptRateCta = prePromptRateCta,
        )
    }
}
