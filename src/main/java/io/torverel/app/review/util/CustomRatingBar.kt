/*
 * Shows five tappable star images as a rating control: a tap fills every star up to the tapped one
 * and then tells onStarClickedListener its 1-based position. The binding is created only in
 * onFinishInflate, so until the view is inflated from XML every star access is a null-safe no-op.
 * The bar starts fully filled at 5.
 */
package io.torverel.app.review.util

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import io.torverel.app.review.R
import io.torverel.app.review.databinding.MmRatingBarBinding

class CustomRatingBar @JvmOverloads constructor(
    context: Context, mAttrs: AttributeSet? = null
) : FrameLayout(context, mAttrs) {
    private var binding: MmRatingBarBinding? = null
    var onStarClickedListener: OnStarClickedListener? = null
    private var currentRating = 5

    interface OnStarClickedListener {
        /**
         * @param position is ranged between 1 and 5 inclusive.
         */
        fun onStarClicked(position: Int)
    }

    /**
     * Star n is filled when rating >= n. For example, rating 3 fills stars 1 to 3, empties 4 and 5
     * and hides the glow. Star1 is filled for any value.
     */
    private fun refreshRating(rating: Int) {
        currentRating = rating
        binding?.star1?.setImageResource(R.drawable.mm_app_reviews_ic_star)
        if (rating >= 2) {
            binding?.star2?.setImageResource(R.drawable.mm_app_reviews_ic_star)
        } else {
            binding?.star2?.setImageResource(R.drawable.mm_app_reviews_ic_star_empty)
        }
        if (rating >= 3) {
            binding?.star3?.setImageResource(R.drawable.mm_app_reviews_ic_star)
        } else {
            binding?.star3?.setImageResource(R.drawable.mm_app_reviews_ic_star_empty)
        }
        if (rating >= 4) {
            binding?.star4?.setImageResource(R.drawable.mm_app_reviews_ic_star)
        } else {
            binding?.star4?.setImageResource(R.drawable.mm_app_reviews_ic_star_empty)
        }
        if (rating >= 5) {
            binding?.star5?.setImageResource(R.drawable.mm_app_reviews_ic_star)
            binding?.glowStar5?.visibility = VISIBLE
        } else {
            binding?.star5?.setImageResource(R.drawable.mm_app_reviews_ic_star_empty)
            binding?.glowStar5?.visibility = GONE
        }
    }

    private fun setupStarClicks() {
        arrayOf(
            binding?.star1,
            binding?.star2,
            binding?.star3,
            binding?.star4,
            binding?.star5,
        ).forEachIndexed { index, view ->
            view?.setOnClickListener {
                // Index is 0-based, so adding 1 gives positions 1 to 5, as the interface states;
                // the stars are redrawn before the listener is told.
                refreshRating(index + 1)
                onStarClickedListener?.onStarClicked(index + 1)
            }

        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = MmRatingBarBinding.inflate(LayoutInflater.from(context), this)
        // Click listeners need the inflated binding, so they are attached only after inflation.
        setupStarClicks()
        refreshRating(5)
    }
}
