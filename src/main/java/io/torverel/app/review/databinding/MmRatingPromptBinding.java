/*
 * Inflates the rating prompt layout and binds its icon, title, message, rate and support buttons
 * and close image, for the caller to fill in and wire up.
 */
package io.torverel.app.review.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.torverel.app.review.R;

/** View binding for layout mm_rating_prompt. */
public final class MmRatingPromptBinding {

    private final View root;
    public final ImageView appIcon;
    public final TextView title;
    public final TextView message;
    public final Button buttonRate;
    public final Button buttonSupport;
    public final ImageView buttonClose;

    private MmRatingPromptBinding(View root) {
        this.root = root;
        appIcon = root.findViewById(R.id.appIcon);
        title = root.findViewById(R.id.title);
        message = root.findViewById(R.id.message);
        buttonRate = root.findViewById(R.id.buttonRate);
        buttonSupport = root.findViewById(R.id.buttonSupport);
        buttonClose = root.findViewById(R.id.buttonClose);
    }

    public View getRoot() {
        return root;
    }

    public static MmRatingPromptBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns the parent rather than the layout's
        // root. In that case getRoot gives the parent, and the views are looked up inside it.
        return new MmRatingPromptBinding(inflater.inflate(R.layout.mm_rating_prompt, parent, attachToParent));
    }
}
