package io.torverel.commons.android

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.LightingColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import kotlin.math.max

object MM_UiUtils {

    /**
     * Per-orientation status bar heights from window insets. Zero means not measured yet.
     */
    private var statusBarHeightPortrait: Int = 0
    private var statusBarHeightLandscape: Int = 0

    /**
     * Tint an ImageView.
     *
     * @param imageView The image view to tint.
     * @param iconColor The color with which to tint the icon.
     */
    @JvmStatic
    fun tintImageView(imageView: ImageView, iconColor: Int) {
        imageView.imageTintList = ColorStateList.valueOf(iconColor)
    }

    /**
     * Check whether the view is visible, starting from the container's hit rect.
     *
     * @param view          The view to check.
     * @param containerView The container of the view.
     * @return True if the view is visible, false if otherwise.
     */
    @JvmStatic
    fun isViewVisibleWithinContainer(view: View, containerView: View): Boolean {
        // getLocalVisibleRect returns false when no part of the view is visible.
        val rect = Rect()
        // container's area in its parent's coordinates
        containerView.getHitRect(rect)
        // fills the rect with the view's visible part
        return view.getLocalVisibleRect(rect)
    }

    /**
     * Apply a color filter to a drawable.
     *
     * @param context   A Context used to find this Drawable
     * @param id        The resource identifier of the Drawable
     * @param iconColor The color with which to filter the Drawable.
     */
    @JvmStatic
    fun getColoredDrawable(context: Context, id: Int, iconColor: Int): Drawable? {
        val iconDrawable = ContextCompat.getDrawable(context, id)?.apply {
            // White is skipped because LightingColorFilter(white, 0) multiplies each channel by
            // 255/255 and leaves it unchanged. Any other color turns white pixels into iconColor
            // and also applies its alpha.
            if (iconColor != Color.WHITE) {
                // Create a color filter with specified icon color.
                val colorFilter = LightingColorFilter(iconColor, 0)
                colorFilter.let {
                    // mutate() keeps the filter and alpha off the constant state other drawables
                    // loaded from the same resource share.
                    mutate().colorFilter = colorFilter
                    alpha = Color.alpha(iconColor)
                }
            }
        }
        return iconDrawable
    }

    @JvmStatic
    fun getColoredDrawable(whiteDrawable: Drawable, iconColor: Int): Drawable {
        var coloredDrawable = whiteDrawable
        if (iconColor != Color.WHITE) {
            // Create a color filter with specified icon color.
            val colorFilter = LightingColorFilter(iconColor, 0)
            colorFilter.let {
                coloredDrawable = whiteDrawable.mutate().also { mutatedDrawable ->
                    mutatedDrawable.colorFilter = colorFilter
                    mutatedDrawable.alpha = Color.alpha(iconColor)
                }
            }
        }
        return coloredDrawable
    }

    /**
     * Convert dp (density-independent pixels) to px (real pixels).
     *
     * @param context   A Context used to get display metrics
     * @param dpValue   Value (in dp) to be converted to px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        val displayMetrics = context.resources.displayMetrics
        // toInt truncates. For example, 1.5 dp at density 2.625 is 3.9375, giving 3 px.
        return (dpValue * displayMetrics.density).toInt()
    }

    /**
     * Convert px (real pixels) to dp (density-independent pixels).
     *
     * @param context   A Context used to get display metrics
     * @param pxValue   Value (in px) to be converted to dp.
     */
    @JvmStatic
    fun dpFromPx(context: Context, pxValue: Float): Float {
        val displayMetrics = context.resources.displayMetrics
        // For example, 42 px at density 2.625 gives 16 dp.
        return pxValue / displayMetrics.density
    }

    @JvmStatic
    fun getStatusBarHeight(activity: Activity?, callback: ((Int) -> (Unit))?) {
        val view: View? = activity?.findViewById(android.R.id.content)
        getStatusBarHeight(activity, view, callback)
    }

    @JvmStatic
    fun getStatusBarHeight(context: Context?, view: View?, callback: ((Int) -> (Unit))?) {
        // With a null context, the callback is never invoked.
        if (context == null) {
            return
        }
        val statusBarHeightUpToApi31 = getStatusBarHeightUpToApi31(context)
        // On API 32 and above, inset heights are used when available. Below that, only the
        // framework dimension is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
            val landscape = context.resources.configuration.orientation ==
                    Configuration.ORIENTATION_LANDSCAPE
            val screenOrientationHeight = if (landscape) {
                statusBarHeightLandscape
            } else {
                statusBarHeightPortrait
            }
            // The callback runs when insets are dispatched, possibly later or more than once. The
            // listener replaces any listener already set on view.
            if (screenOrientationHeight <= 0 && view != null) {
                // Height not cached yet for this orientation: read it from the window insets
                ViewCompat.setOnApplyWindowInsetsListener(view) { _, windowInsets ->
                    val height =
                        windowInsets.getInsets(WindowInsetsCompat.Type.statusBars()).top
                    if (landscape) {
                        statusBarHeightLandscape = height
                    } else {
                        statusBarHeightPortrait = height
                    }
                    // The max keeps the result at least the framework dimension value.
                    callback?.invoke(max(height, statusBarHeightUpToApi31))
                    // Insets are returned unconsumed so child views still receive them.
                    windowInsets
                }
                return
            } else {
                callback?.invoke(max(screenOrientationHeight, statusBarHeightUpToApi31))
                return
            }
        } else {
            callback?.invoke(statusBarHeightUpToApi31)
        }
    }

    /**
     * Returns 0 when the framework dimension is not found. context must be non-null or !! throws.
     */
    private fun getStatusBarHeightUpToApi31(context: Context?): Int {
        var result = 0
        @SuppressLint("InternalInsetResource", "DiscouragedApi")
        val resourceId: Int =
            context!!.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }
}
