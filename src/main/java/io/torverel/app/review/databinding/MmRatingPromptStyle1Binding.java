/*
 * Inflates the style1 rating prompt on its own and binds its title, custom rating bar and two
 * buttons; the caller puts getRoot on screen.
 */
package io.torverel.app.review.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.torverel.app.review.R;
import io.torverel.app.review.util.CustomRatingBar;

/** View binding for layout mm_rating_prompt_style1. */
public final class MmRatingPromptStyle1Binding {

    private final View root;
    public final TextView title;
    public final CustomRatingBar ratingBar;
    public final Button buttonRate;
    public final Button buttonNotNow;

    private MmRatingPromptStyle1Binding(View root) {
        this.root = root;
        title = root.findViewById(R.id.title);
        ratingBar = root.findViewById(R.id.ratingBar);
        buttonRate = root.findViewById(R.id.buttonRate);
        buttonNotNow = root.findViewById(R.id.buttonNotNow);
    }

    public View getRoot() {
        return root;
    }

    public static MmRatingPromptStyle1Binding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_ attributes produce no LayoutParams, so its size comes
        // from whatever it is later added to.
        return new MmRatingPromptStyle1Binding(inflater.inflate(R.layout.mm_rating_prompt_style1, null, false));
    }
}
