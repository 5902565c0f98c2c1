/*
 * Colours and drawables for the pre-prompt. A null rateButtonTintColor leaves the button
 * background untinted.
 */
package io.torverel.app.review.ui

import android.graphics.Color
import io.torverel.app.review.R

data class RatingPromptStyle(
    val backgroundColor: Int = Color.WHITE,
    val titleColor: Int = Color.BLACK,

    val rateButtonBackground: Int = R.drawable.mm_pill,
    val rateButtonTintColor: Int? = null,

    val rateButtonTextColor: Int = Color.WHITE,
    val notNowTextColor: Int = Color.parseColor("#838383")
)
