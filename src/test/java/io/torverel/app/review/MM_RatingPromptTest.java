/*
 * Robolectric tests for the rating dialog's builder. show() attaches rate and support callbacks
 * that record tags, shows the dialog fragment, idles, and returns its Dialog so views can be
 * checked by id. The tests check that texts, colours and the icon from the builder reach the
 * views, and that every button closes the dialog.
 */
package io.torverel.app.review;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quavera.skateparty3lite.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class MM_RatingPromptTest extends GameTest {

    private final List<String> callbacks = new ArrayList<>();

    private Dialog show(MM_RatingPrompt.Builder builder) {
        MM_RatingPrompt prompt = builder
                .rateAppButtonCallback(() -> callbacks.add("rate"))
                .contactSupportButtonCallback(() -> callbacks.add("support"))
                .build();
        // idle() runs the pending fragment transaction, so the dialog exists when getDialog()
        // returns it.
        prompt.show(((FragmentActivity) activity).getSupportFragmentManager(), "rating");
        idle();
        return prompt.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void builderTextsColoursIconAndCallbacksAreApplied() {
        Dialog dialog = show(new MM_RatingPrompt.Builder()
                .appName("Skate Party")
                .appIcon(android.R.drawable.star_on)
                .message("Five stars?")
                .rateButtonLabel("Rate now")
                .contactSupportButtonLabel("Help")
                .primaryTextColor(Color.BLUE)
                .titleTextColor(Color.RED)
                .rateButtonTextColor(Color.GREEN));

        // With no title set, the title is built from appName as "Enjoying <name>?".
        assertEquals("Enjoying Skate Party?", text(dialog, R.id.title));
        assertEquals("Five stars?", text(dialog, R.id.message));
        assertEquals("Rate now", text(dialog, R.id.buttonRate));
        assertEquals("Help", text(dialog, R.id.buttonSupport));
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.title)).getCurrentTextColor());
        // Colours that are not given fall back to primaryTextColor, which is blue here for the
        // message.
        assertEquals("falls back to the primary colour", Color.BLUE, ((TextView) dialog.findViewById(R.id.message)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) dialog.findViewById(R.id.buttonRate)).getCurrentTextColor());
        // The close icon takes the primary colour as its image tint.
        assertEquals(Color.BLUE, ((ImageView) dialog.findViewById(R.id.buttonClose)).getImageTintList().getDefaultColor());
        assertNotNull(((ImageView) dialog.findViewById(R.id.appIcon)).getDrawable());

        dialog.findViewById(R.id.buttonRate).performClick();
        idle();
        // Rate closes the dialog and runs its own callback once.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("rate"), callbacks);
    }

    @Test
    public void eachButtonClosesTheDialog() {
        // An explicit title replaces the built "Enjoying ...?" text.
        Dialog dialog = show(new MM_RatingPrompt.Builder().title("Rate us"));
        assertEquals("Rate us", text(dialog, R.id.title));
        dialog.findViewById(R.id.buttonSupport).performClick();
        idle();
        assertFalse(dialog.isShowing());

        dialog = show(new MM_RatingPrompt.Builder());
        // The close button dismisses without calling either callback, so only the support tap is
        // recorded.
        dialog.findViewById(R.id.buttonClose).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("support"), callbacks);
    }
}
