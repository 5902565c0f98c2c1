/*
 * Inflates the rating bar's five star images and the glow image for the fifth star straight into a
 * given parent, and keeps references to them.
 */
package io.torverel.app.review.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.torverel.app.review.R;

/** View binding for layout mm_rating_bar, a merge layout inflated into its parent. */
public final class MmRatingBarBinding {

    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;
    public final ImageView glowStar5;

    private MmRatingBarBinding(ViewGroup parent) {
        star1 = parent.findViewById(R.id.star1);
        star2 = parent.findViewById(R.id.star2);
        star3 = parent.findViewById(R.id.star3);
        star4 = parent.findViewById(R.id.star4);
        star5 = parent.findViewById(R.id.star5);
        glowStar5 = parent.findViewById(R.id.glowStar5);
    }

    public static MmRatingBarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // A merge layout has no root of its own, so it is always attached and the stars are then
        // looked up in the parent. If an id repeats elsewhere in that parent, the first match is
        // bound.
        inflater.inflate(R.layout.mm_rating_bar, parent);
        return new MmRatingBarBinding(parent);
    }
}
