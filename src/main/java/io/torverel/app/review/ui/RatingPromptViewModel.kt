/*
 * Keeps the prompt's style and listener through fragment recreation and forwards rate actions to
 * the listener. Only onRateClicked also records analytics.
 */
package io.torverel.app.review.ui

import androidx.lifecycle.ViewModel
import io.torverel.app.review.MM_AppReviewHelper

internal class RatingPromptViewModel : ViewModel() {

    var style = RatingPromptStyle()
    var listener: MM_AppReviewHelper.OnReviewRequestedResultListener? = null

    /**
     * Null arguments keep the current values, so a recreated fragment passing nulls does not erase
     * them.
     */
    fun init(style: RatingPromptStyle?, listener: MM_AppReviewHelper.OnReviewRequestedResultListener?) {
        if (style != null) {
            this.style = style
        }

        if (listener != null) {
            this.listener = listener
        }
    }

    fun onMoreThan3StarsGiven() {
        listener?.onPrePromptRateClicked()
    }

    fun onRateClicked() {
        MM_AppReviewHelper.analyticsWrapper.trackPrePromptRateClicked()

        listener?.onPrePromptRateClicked()
    }

    override fun onCleared() {
        listener = null
        super.onCleared()
    }
}
