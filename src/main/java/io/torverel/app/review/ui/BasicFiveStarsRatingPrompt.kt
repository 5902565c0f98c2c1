/*
 * A dialog that asks the user to rate the app, with a title, a star bar, a Rate button and a Not
 * now button, coloured from the view model's style. show() puts the style and listener on a new
 * instance, and onCreate hands them to RatingPromptViewModel, which outlives configuration
 * changes. Four or five stars, or the Rate button, open the store page through openPlayStore, mark
 * hasRated, dismiss, and record the tap in DataProvider. Fewer stars, or Not now, only dismiss.
 * onDismiss then tells the listener about a close without a rating, unless the activity is only
 * being recreated.
 */
package io.torverel.app.review.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import io.torverel.app.review.MM_AppReviewHelper
import io.torverel.app.review.R
import io.torverel.app.review.config.RateCTAOption
import io.torverel.app.review.data.DataProvider
import io.torverel.app.review.databinding.MmRatingPromptStyle1Binding
import io.torverel.app.review.util.CustomRatingBar
import io.torverel.commons.android.MM_StoreHelper
import io.torverel.commons.android.MM_UiUtils
import kotlin.math.min

internal class BasicFiveStarsRatingPrompt: androidx.fragment.app.DialogFragment() {

    /**
     * Set in onCreateView. Setup code uses ?. on it, so it does nothing while the binding is null.
     */
    private var binding: MmRatingPromptStyle1Binding? = null
    private lateinit var viewModel: RatingPromptViewModel

    /**
     * Plain fields, not fragment arguments, so a fragment the system recreates sees null here. The
     * retained view model still holds the earlier values.
     */
    private var argStyle: RatingPromptStyle? = null
    private var argListener: MM_AppReviewHelper.OnReviewRequestedResultListener? = null

    /**
     * Set by openPlayStore before it dismisses, so onDismiss skips onPrePromptDismissed. It is not
     * saved across recreation.
     */
    private var hasRated = false

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The no-title feature must be requested before the dialog gets its content, which is why
        // it is done here and not in onStart.
        val dialog = super.onCreateDialog(savedInstanceState)

        // We do not want a title since the title bar will be hidden.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Set the width of the dialog.
        val window = dialog?.window
        val dialogHorizontalMargin = 56f
        val screenWidth = resources.displayMetrics.widthPixels
        // Width is 340dp in pixels, capped at the screen width. For example, at density 3 that is
        // 1020px, so a 900px-wide screen gets 900.
        val windowWidth = min(screenWidth, MM_UiUtils.dpToPx(requireContext(), 284f + dialogHorizontalMargin))

        window?.setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Set the background color.
        window?.setBackgroundDrawable(
            MM_UiUtils.getColoredDrawable(
                requireContext(),
                R.drawable.mm_rounded_rectangle_12dp,
                viewModel.style.backgroundColor)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same instance comes back after rotation.
        viewModel = ViewModelProvider(this).get(RatingPromptViewModel::class.java)
        viewModel.init(argStyle, argListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = MmRatingPromptStyle1Binding.inflate(inflater)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // These read viewModel.style, which depends on onCreate having run init first.
        setupTitle()
        setupRatingBar()
        setupButtons()

        val context = context ?: return
        // A view recreated from saved state, e.g. on rotation, is the same display.
        if (savedInstanceState != null) return

        // Records the display session, the core-action snapshot and the show count.
        DataProvider.onPrePromptDisplayed(context)
        MM_AppReviewHelper.analyticsWrapper.trackPrePromptDisplayed()
    }

    private fun setupButtons() {
        binding?.buttonRate?.apply {
            // With a tint, the background drawable is recoloured. Without one, the drawable
            // resource is used as it is.
            if (viewModel.style.rateButtonTintColor != null) {
                background = MM_UiUtils.getColoredDrawable(
                    requireContext(),
                    viewModel.style.rateButtonBackground,
                    viewModel.style.rateButtonTintColor!!
                )
            } else {
                setBackgroundResource(viewModel.style.rateButtonBackground)
            }

            setTextColor(viewModel.style.rateButtonTextColor)

            setOnClickListener {
                openPlayStore()
                // openPlayStore runs first, so hasRated is already true when the dismissal reaches
                // onDismiss.
                viewModel.onRateClicked()

                val context = this@BasicFiveStarsRatingPrompt.context ?: return@setOnClickListener
                DataProvider.setHasTappedRate(context)
            }

            // This return leaves setupButtons, so without a context neither the Rate text nor the
            // Not now button is set up.
            val context = this@BasicFiveStarsRatingPrompt.context ?: return
            val config = MM_AppReviewHelper.getConfigForCounter(context)
            // Falls back to RateCTAOption.RATE when there is no config for the counter, or the
            // config has no CTA.
            val rateCtaText = config?.prePromptRateCta ?: RateCTAOption.RATE

            // Some CTA strings take the app name as a format argument.
            text = if (rateCtaText.appendAppNameAsParameter) {
                getString(rateCtaText.stringRes, MM_AppReviewHelper.app.appName)
            } else {
                getString(rateCtaText.stringRes)
            }
        }

        binding?.buttonNotNow?.apply {
            setTextColor(viewModel.style.notNowTextColor)

            setOnClickListener {
                // hasRated is still false here, so onDismiss reports onPrePromptDismissed.
                dismissAllowingStateLoss()
                MM_AppReviewHelper.analyticsWrapper.trackPrePromptNotNowClicked()
            }
        }
    }

    private fun setupRatingBar() {
        binding?.ratingBar?.apply {
            this.onStarClickedListener = object : CustomRatingBar.OnStarClickedListener {
                override fun onStarClicked(stars: Int) {
                    MM_AppReviewHelper.analyticsWrapper.trackPromptStarTapped(stars)

                    // A rating of 4 or 5 counts as a rating. For example, 3 stars only dismisses
                    // and is reported as a dismissal.
                    if (stars > 3) {
                        openPlayStore()
                        viewModel.onMoreThan3StarsGiven()

                        val context = this@BasicFiveStarsRatingPrompt.context ?: return
                        DataProvider.setHasTappedRate(context)

                        // Leaves onStarClicked so the dismissal below does not run a second time.
                        return
                    }

                    dismissAllowingStateLoss()
                }
            }
        }
    }

    private fun setupTitle() {
        binding?.title?.apply {
            val appName = MM_AppReviewHelper.app.appName
            text = getString(
                R.string.mm_rating_prompt_title,
                appName
            )
            setTextColor(viewModel.style.titleColor)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // With no attached activity the comparison gives null, so neither the listener nor
        // analytics is called.
        if (activity?.isChangingConfigurations == false) {
            // Only trigger listener when the dismissal of the pre-prompt wasn't due to a configuration change

            if (!hasRated) {
                // Notify the listener when the prompt was closed without a rating.
                viewModel.listener?.onPrePromptDismissed()
            }
            // Tracked on every close that is not a configuration change, including closes after a
            // rating.
            MM_AppReviewHelper.analyticsWrapper.trackPrePromptClosed()
        }
    }

    private fun openPlayStore() {
        // Set before the context check, so a rating is assumed even if the store is not opened.
        hasRated = true

        val context = context ?: return

        val appPackageName = MM_AppReviewHelper.app.appPackage
        MM_StoreHelper.openAppDetail(context, appPackageName)

        dismissAllowingStateLoss()
    }

    companion object {
        fun show(activity: FragmentActivity, style: RatingPromptStyle, listener: MM_AppReviewHelper.OnReviewRequestedResultListener?) {
            // Do not show the dialog when the activity is going away.
            if (activity.isDestroyed || activity.isFinishing) return

            // The fields are assigned before show(), so onCreate can pass them to the view model.
            BasicFiveStarsRatingPrompt().apply {
                argStyle = style
                argListener = listener
            }.show(activity.supportFragmentManager, "ratingPrompt")
        }
    }
}
