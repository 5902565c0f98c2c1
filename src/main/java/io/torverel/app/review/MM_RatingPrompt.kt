/*
 * Shows a rating prompt dialog that offers a rate button, a contact-support button and a close
 * button, with optional app name, icon, texts and colors. Callers use the Builder or newInstance.
 * These put each non-null setting into the arguments Bundle under an Arguments key and assign the
 * two callbacks straight onto the fragment. onCreate copies the keys that are present back into
 * the private fields. onViewCreated applies them to the bound views with fallbacks, and onStart
 * sizes the window and paints its rounded background. The callbacks live only on the instance, so
 * a fragment recreated from saved state starts with them null unless the host sets them again.
 */
package io.torverel.app.review

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import io.torverel.app.review.databinding.MmRatingPromptBinding
import io.torverel.commons.android.MM_UiUtils

class MM_RatingPrompt : DialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists; every use goes through a null-safe call.
     */
    private var binding: MmRatingPromptBinding? = null

    /**
     * Filled only by onCreate from the arguments; null means "not set" and selects a fallback
     * later. appIcon and rateButtonBackgroundResource are drawable resource ids, while the other
     * Int fields are color ints passed to setTextColor, tinting or drawable coloring.
     */
    private var appName: String? = null
    private var appIcon: Int? = null
    private var title: String? = null
    private var message: String? = null
    private var rateButtonLabel: String? = null
    private var contactSupportButtonLabel: String? = null
    private var backgroundColor: Int? = null
    private var primaryTextColor: Int? = null
    private var titleTextColor: Int? = null
    private var messageTextColor: Int? = null
    private var closeButtonColor: Int? = null
    private var rateButtonBackgroundColor: Int? = null
    private var rateButtonBackgroundResource: Int? = null
    private var rateButtonTextColor: Int? = null
    private var contactSupportTextColor: Int? = null

    /**
     * Public and never written to the Bundle, so they do not survive fragment recreation; a null
     * callback just skips to dismissing.
     */
    var rateAppButtonCallback: RateAppButtonCallback? = null
    var contactSupportButtonCallback: ContactSupportButtonCallback? = null

    /**
     * Each setter stores its value and returns the same Builder, so calls chain; anything never
     * set stays null and is left out of the Bundle by newInstance.
     */
    @Suppress("unused")
    data class Builder(
        internal var appName: String? = null,
        internal var appIcon: Int? = null,
        internal var title: String? = null,
        internal var message: String? = null,
        internal var rateButtonLabel: String? = null,
        internal var contactSupportButtonLabel: String? = null,
        internal var backgroundColor: Int? = null,
        internal var primaryTextColor: Int? = null,
        internal var titleTextColor: Int? = null,
        internal var messageTextColor: Int? = null,
        internal var closeButtonColor: Int? = null,
        internal var rateButtonBackgroundColor: Int? = null,
        internal var rateButtonBackgroundResource: Int? = null,
        internal var rateButtonTextColor: Int? = null,
        internal var contactSupportTextColor: Int? = null,
        internal var rateAppButtonCallback: RateAppButtonCallback? = null,
        internal var contactSupportButtonCallback: ContactSupportButtonCallback? = null,
    ) {

        fun appName(appName: String) =
            this.also { this.appName = appName }

        fun appIcon(appIcon: Int) =
            this.also { this.appIcon = appIcon }

        fun title(title: String) =
            this.also { this.title = title }

        fun message(message: String) =
            this.also { this.message = message }

        fun rateButtonLabel(rateButtonLabel: String) =
            this.also { this.rateButtonLabel = rateButtonLabel }

        fun contactSupportButtonLabel(contactSupportButtonLabel: String) =
            this.also { this.contactSupportButtonLabel = contactSupportButtonLabel }

        fun backgroundColor(backgroundColor: Int) =
            this.also { this.backgroundColor = backgroundColor }

        fun primaryTextColor(primaryTextColor: Int) =
            this.also { this.primaryTextColor = primaryTextColor }

        fun titleTextColor(titleTextColor: Int) =
            this.also { this.titleTextColor = titleTextColor }

        fun messageTextColor(messageTextColor: Int) =
            this.also { this.messageTextColor = messageTextColor }

        fun closeButtonColor(closeButtonColor: Int) =
            this.also { this.closeButtonColor = closeButtonColor }

        fun rateButtonBackgroundColor(rateButtonBackgroundColor: Int) =
            this.also { this.rateButtonBackgroundColor = rateButtonBackgroundColor }

        fun rateButtonBackgroundResource(rateButtonBackgroundResource: Int) =
            this.also { this.rateButtonBackgroundResource = rateButtonBackgroundResource }

        fun rateButtonTextColor(rateButtonTextColor: Int) =
            this.also { this.rateButtonTextColor = rateButtonTextColor }

        fun contactSupportTextColor(contactSupportTextColor: Int) =
            this.also { this.contactSupportTextColor = contactSupportTextColor }

        fun rateAppButtonCallback(rateAppButtonCallback: RateAppButtonCallback) =
            this.also { this.rateAppButtonCallback = rateAppButtonCallback }

        fun contactSupportButtonCallback(contactSupportButtonCallback: ContactSupportButtonCallback) =
            this.also { this.contactSupportButtonCallback = contactSupportButtonCallback }

        /**
         * Each call creates a new fragment from the current values; fragments built from the same
         * Builder share the same callback objects.
         */
        fun build() =
            newInstance(
                appName = appName,
                appIcon = appIcon,
                title = title,
                message = message,
                rateButtonLabel = rateButtonLabel,
                contactSupportButtonLabel = contactSupportButtonLabel,
                backgroundColor = backgroundColor,
                primaryTextColor = primaryTextColor,
                titleTextColor = titleTextColor,
                messageTextColor = messageTextColor,
                closeButtonColor = closeButtonColor,
                rateButtonBackgroundColor = rateButtonBackgroundColor,
                rateButtonBackgroundResource = rateButtonBackgroundResource,
                rateButtonTextColor = rateButtonTextColor,
                contactSupportTextColor = contactSupportTextColor,
                rateAppButtonCallback = rateAppButtonCallback,
                contactSupportButtonCallback = contactSupportButtonCallback,
            )
    }

    /**
     * With no arguments every field stays null, which gives the layout's own texts, white
     * background and default colors.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The containsKey checks keep null meaning "unset": getInt returns 0 for a missing key,
        // and 0 is Color.TRANSPARENT. For example, without the check a missing BACKGROUND_COLOR
        // would give a transparent window instead of the white fallback in onStart.
        arguments?.apply {
            if (containsKey(Arguments.APP_NAME.key))
                appName = getString(Arguments.APP_NAME.key)
            if (containsKey(Arguments.APP_ICON.key))
                appIcon = getInt(Arguments.APP_ICON.key)
            if (containsKey(Arguments.TITLE_TEXT.key))
                title = getString(Arguments.TITLE_TEXT.key)
            if (containsKey(Arguments.MESSAGE_TEXT.key))
                message = getString(Arguments.MESSAGE_TEXT.key)
            if (containsKey(Arguments.RATE_BUTTON_TEXT.key))
                rateButtonLabel = getString(Arguments.RATE_BUTTON_TEXT.key)
            if (containsKey(Arguments.CONTACT_SUPPORT_BUTTON_TEXT.key))
                contactSupportButtonLabel = getString(Arguments.CONTACT_SUPPORT_BUTTON_TEXT.key)
            if (containsKey(Arguments.BACKGROUND_COLOR.key))
                backgroundColor = getInt(Arguments.BACKGROUND_COLOR.key)
            if (containsKey(Arguments.PRIMARY_TEXT_COLOR.key))
                primaryTextColor = getInt(Arguments.PRIMARY_TEXT_COLOR.key)
            if (containsKey(Arguments.TITLE_TEXT_COLOR.key))
                titleTextColor = getInt(Arguments.TITLE_TEXT_COLOR.key)
            if (containsKey(Arguments.MESSAGE_TEXT_COLOR.key))
                messageTextColor = getInt(Arguments.MESSAGE_TEXT_COLOR.key)
            if (containsKey(Arguments.CLOSE_BUTTON_COLOR.key))
                closeButtonColor = getInt(Arguments.CLOSE_BUTTON_COLOR.key)
            if (containsKey(Arguments.RATE_BUTTON_BACKGROUND_COLOR.key))
                rateButtonBackgroundColor = getInt(Arguments.RATE_BUTTON_BACKGROUND_COLOR.key)
            if (containsKey(Arguments.RATE_BUTTON_BACKGROUND_RESOURCE.key))
                rateButtonBackgroundResource = getInt(Arguments.RATE_BUTTON_BACKGROUND_RESOURCE.key)
            if (containsKey(Arguments.RATE_BUTTON_TEXT_COLOR.key))
                rateButtonTextColor = getInt(Arguments.RATE_BUTTON_TEXT_COLOR.key)
            if (containsKey(Arguments.CONTACT_SUPPORT_BUTTON_TEXT_COLOR.key))
                contactSupportTextColor = getInt(Arguments.CONTACT_SUPPORT_BUTTON_TEXT_COLOR.key)
        }
    }

    /**
     * requestFeature must run before the dialog gets content, so it sits right after the dialog is
     * created and before the view is attached; this removes the window title bar above the custom
     * layout.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the DialogFragment itself places the returned root into
        // the dialog.
        binding = MmRatingPromptBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The window exists only once the dialog is created, so sizing and background are applied here
     * on each start.
     */
    override fun onStart() {
        super.onStart()

        // Width is fixed at 340 dp converted to pixels by dpToPx, and height follows the content.
        // The background is the 12dp rounded rectangle tinted with backgroundColor, or white when
        // none was given.
        dialog?.window?.also { window ->
            window.setLayout(
                MM_UiUtils.dpToPx(requireContext(), 340f),
                WindowManager.LayoutParams.WRAP_CONTENT
            )

            window.setBackgroundDrawable(
                MM_UiUtils.getColoredDrawable(
                    requireContext(),
                    R.drawable.mm_rounded_rectangle_12dp,
                    backgroundColor
                        ?: Color.WHITE
                )
            )
        }
    }

    /**
     * Text precedence is appName-based templates first, then explicit title and message, which
     * overwrite them. For example, appName "Foo" with title "Hi" shows "Hi" as the title but the
     * Foo-formatted message. Empty strings count as unset, so the layout text remains.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.apply {
            // Values
            this@MM_RatingPrompt.appIcon?.also { this.appIcon.setImageResource(it) }
            if (!appName.isNullOrEmpty()) {
                this.title.text = getString(R.string.mm_rating_prompt_title, appName)
                this.message.text = getString(R.string.mm_rating_prompt_message, appName)
            }

            val titleText = this@MM_RatingPrompt.title
            val messageText = this@MM_RatingPrompt.message
            if (!titleText.isNullOrEmpty()) this.title.text = titleText
            if (!messageText.isNullOrEmpty()) this.message.text = messageText
            if (!rateButtonLabel.isNullOrEmpty()) this.buttonRate.text = rateButtonLabel
            if (!contactSupportButtonLabel.isNullOrEmpty()) this.buttonSupport.text = contactSupportButtonLabel

            // Colors
            val defaultPrimaryTextColor = resources.getColor(R.color.mm_text_primary)
            MM_UiUtils.tintImageView(
                this.buttonClose,
                closeButtonColor
                    ?: primaryTextColor
                    ?: defaultPrimaryTextColor
            )
            this.title.setTextColor(
                titleTextColor
                    ?: primaryTextColor
                    ?: defaultPrimaryTextColor
            )
            this.message.setTextColor(
                messageTextColor
                    ?: primaryTextColor
                    ?: defaultPrimaryTextColor
            )

            // Without rateButtonTextColor the rate button keeps the text color from the layout.
            rateButtonTextColor?.also { buttonRate.setTextColor(it) }
            // A background resource wins over a color. `also` returns the non-null id, so the run
            // block executes only when no resource was given. It then tints the pill drawable with
            // rateButtonBackgroundColor, or the theme accent, or transparent if the theme has
            // none.
            rateButtonBackgroundResource?.also { buttonRate.setBackgroundResource(it) }
                ?: run {
                    val color = rateButtonBackgroundColor ?: accentColorFromAttribute(view.context)
                    buttonRate.background = MM_UiUtils.getColoredDrawable(
                        buttonRate.context,
                        R.drawable.mm_pill,
                        color
                    )
                }
            // Without contactSupportTextColor the support button keeps the text color from the
            // layout.
            contactSupportTextColor?.also { buttonSupport.setTextColor(it) }

            // Behavior
            this.buttonClose.setOnClickListener {
                close()
            }

            this.buttonRate.setOnClickListener {
                rateAppButtonCallback?.invoke()
                close()
            }

            this.buttonSupport.setOnClickListener {
                contactSupportButtonCallback?.invoke()
                close()
            }
        }
    }

    /**
     * dismissAllowingStateLoss does not throw when the host's state is already saved; in that case
     * the dismissal may not be restored after recreation.
     */
    private fun close() {
        dismissAllowingStateLoss()
    }

    /**
     * Reads colorAccent through obtainStyledAttributes on the given context. Index 0 is the single
     * requested attribute, and Color.TRANSPARENT is returned when it does not resolve. recycle
     * must come after getColor because it releases the TypedArray.
     */
    @ColorInt
    private fun accentColorFromAttribute(context: Context): Int {
        val defaultAccentColor = Color.TRANSPARENT
        val attributes = context.obtainStyledAttributes(
            TypedValue().data,
            intArrayOf(R.attr.colorAccent)
        )
        val accentColor = attributes.getColor(0, defaultAccentColor)
        attributes.recycle()
        return accentColor
    }

    companion object {
        /**
         * Every parameter defaults to null, so callers name only what they need. Only non-null
         * values are written, which is what lets onCreate tell a missing setting from a real 0.
         */
        @Suppress("unused")
        fun newInstance(
            appName: String? = null,
            appIcon: Int? = null,
            title: String? = null,
            message: String? = null,
            rateButtonLabel: String? = null,
            contactSupportButtonLabel: String? = null,
            backgroundColor: Int? = null,
            primaryTextColor: Int? = null,
            titleTextColor: Int? = null,
            messageTextColor: Int? = null,
            closeButtonColor: Int? = null,
            rateButtonBackgroundColor: Int? = null,
            rateButtonBackgroundResource: Int? = null,
            rateButtonTextColor: Int? = null,
            contactSupportTextColor: Int? = null,
            rateAppButtonCallback: RateAppButtonCallback? = null,
            contactSupportButtonCallback: ContactSupportButtonCallback? = null
        ): MM_RatingPrompt {
            val fragment = MM_RatingPrompt()

            val bundle = Bundle()
            appName?.also { bundle.putString(Arguments.APP_NAME.key, it) }
            appIcon?.also { bundle.putInt(Arguments.APP_ICON.key, it) }
            title?.also { bundle.putString(Arguments.TITLE_TEXT.key, it) }
            message?.also { bundle.putString(Arguments.MESSAGE_TEXT.key, it) }
            rateButtonLabel?.also { bundle.putString(Arguments.RATE_BUTTON_TEXT.key, it) }
            contactSupportButtonLabel?.also { bundle.putString(Arguments.CONTACT_SUPPORT_BUTTON_TEXT.key, it) }
            backgroundColor?.also { bundle.putInt(Arguments.BACKGROUND_COLOR.key, it) }
            primaryTextColor?.also { bundle.putInt(Arguments.PRIMARY_TEXT_COLOR.key, it) }
            titleTextColor?.also { bundle.putInt(Arguments.TITLE_TEXT_COLOR.key, it) }
            messageTextColor?.also { bundle.putInt(Arguments.MESSAGE_TEXT_COLOR.key, it) }
            closeButtonColor?.also { bundle.putInt(Arguments.CLOSE_BUTTON_COLOR.key, it) }
            rateButtonBackgroundColor?.also { bundle.putInt(Arguments.RATE_BUTTON_BACKGROUND_COLOR.key, it) }
            rateButtonBackgroundResource?.also { bundle.putInt(Arguments.RATE_BUTTON_BACKGROUND_RESOURCE.key, it) }
            rateButtonTextColor?.also { bundle.putInt(Arguments.RATE_BUTTON_TEXT_COLOR.key, it) }
            contactSupportTextColor?.also { bundle.putInt(Arguments.CONTACT_SUPPORT_BUTTON_TEXT_COLOR.key, it) }

            // The arguments are set on the fresh, not yet added fragment. The Bundle carries the
            // settings across recreation, while the callbacks are plain fields.
            fragment.apply {
                this.rateAppButtonCallback = rateAppButtonCallback
                this.contactSupportButtonCallback = contactSupportButtonCallback
                arguments = bundle
            }

            return fragment
        }

        /**
         * newInstance and onCreate both read keys only through this enum, so a renamed key stays
         * consistent on both sides. Changing a key string would still drop values stored by an
         * older saved state.
         */
        private enum class Arguments(val key: String) {
            APP_NAME("APP_NAME"),
            APP_ICON("APP_ICON"),
            TITLE_TEXT("TITLE_TEXT"),
            MESSAGE_TEXT("MESSAGE_TEXT"),
            RATE_BUTTON_TEXT("RATE_BUTTON_TEXT"),
            CONTACT_SUPPORT_BUTTON_TEXT("CONTACT_SUPPORT_BUTTON_TEXT"),
            BACKGROUND_COLOR("BACKGROUND_COLOR"),
            PRIMARY_TEXT_COLOR("PRIMARY_TEXT_COLOR"),
            TITLE_TEXT_COLOR("TITLE_TEXT_COLOR"),
            MESSAGE_TEXT_COLOR("MESSAGE_TEXT_COLOR"),
            CLOSE_BUTTON_COLOR("CLOSE_BUTTON_COLOR"),
            RATE_BUTTON_BACKGROUND_COLOR("RATE_BUTTON_BACKGROUND_COLOR"),
            RATE_BUTTON_BACKGROUND_RESOURCE("RATE_BUTTON_BACKGROUND_RESOURCE"),
            RATE_BUTTON_TEXT_COLOR("RATE_BUTTON_TEXT_COLOR"),
            CONTACT_SUPPORT_BUTTON_TEXT_COLOR("CONTACT_SUPPORT_BUTTON_TEXT_COLOR"),
        }
    }

    /**
     * The operator invoke lets the dialog call callback?.invoke() directly. Being a fun interface,
     * it lets callers pass a Kotlin lambda.
     */
    fun interface ContactSupportButtonCallback {
        operator fun invoke()
    }

    /**
     * The rate button calls this callback with no arguments before dismissing; it is the
     * counterpart of ContactSupportButtonCallback.
     */
    fun interface RateAppButtonCallback {
        operator fun invoke()
    }
}
