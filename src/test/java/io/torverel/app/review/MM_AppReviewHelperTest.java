/*
 * Robolectric tests drive the review helper the way a game would: initialize it with CONFIG and a
 * session number, report "level_complete" core actions, then call shouldRequestReview or
 * requestReview. Results are read from two ordered lists, one of listener callbacks and one of
 * analytics event names, and from the pre-prompt dialog found by its fragment tag. Every request
 * and click is followed by idle(), so the fragment transaction and click handling finish before
 * the asserts run. The helper keeps its counts across calls to initialize, and that is what lets
 * startSession act as a new app launch.
 */
package io.torverel.app.review;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quavera.skateparty3lite.GameTest;

import io.torverel.app.review.config.App;
import io.torverel.app.review.config.ConfigJsonParser;
import io.torverel.app.review.config.FullConfig;
import io.torverel.app.review.config.RateCTAOption;
import io.torverel.app.review.ui.RatingPromptStyle;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MM_AppReviewHelperTest extends GameTest {

    /**
     * Casual users qualify after 2 core actions. They see the pre-prompt with a cooldown of 1
     * session and 1 core action, at most 2 times, with the "rate_us" button label. Power users
     * qualify after 25 core actions. Tests below rewrite single keys of this string with replace,
     * so its exact spacing has to stay as it is.
     */
    static final String CONFIG = "{"
            + "\"casual_user_config\": {\"core_action_triggers\": [\"level_complete\"], \"core_actions_counter\": 2,"
            + " \"show_pre_prompt\": true, \"pre_prompt_sessions_cooldown\": 1, \"pre_prompt_core_actions_cooldown\": 1,"
            + " \"pre_prompt_show_cap\": 2, \"pre_prompt_rate_cta\": \"rate_us\", \"pre_prompt_style\": \"1\"},"
            + "\"power_user_config\": {\"core_action_triggers\": [\"level_complete\"], \"core_actions_counter\": 25}}";

    /**
     * Holds the event names from the analytics callback given to initialize; the parameters are
     * dropped.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private FragmentActivity game;

    /**
     * Turns each callback into a short tag, so a whole run can be compared as one ordered list.
     */
    private final MM_AppReviewHelper.OnReviewRequestedResultListener listener = new MM_AppReviewHelper.OnReviewRequestedResultListener() {
        @Override public void onPrePromptDismissed() { calls.add("dismissed"); }
        @Override public void onPrePromptTriggered() { calls.add("prePrompt"); }
        @Override public void onInAppReviewTriggered() { calls.add("inAppReview"); }
        @Override public void onReviewSkipped() { calls.add("skipped"); }
        @Override public void onPrePromptRateClicked() { calls.add("rateClicked"); }
    };

    @Before
    public void initialize() {
        game = (FragmentActivity) activity;
        // Every test starts in session 4, and the cooldown test counts forward from there.
        startSession(4);
    }

    private void startSession(long session) {
        // Re-initializing with a higher number is how the tests start a new session. Core-action
        // counts and pre-prompt shows carry over, as the cooldown and show-cap checks depend on.
        MM_AppReviewHelper.initialize(game, new App("Skate", game.getPackageName()), CONFIG, session, (event, parameters) -> events.add(event));
    }

    private void coreActions(int count) {
        for (int i = 0; i < count; i++) {
            MM_AppReviewHelper.onCoreActionExecuted(game, "level_complete");
        }
    }

    private void requestReview() {
        MM_AppReviewHelper.requestReview(game, new RatingPromptStyle(), listener);
        idle();
    }

    private DialogFragment prePrompt() {
        // Returns null when no pre-prompt is showing, which is how the tests check that a button
        // dismissed it.
        return (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("ratingPrompt");
    }

    private void tap(int id) {
        prePrompt().getDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void reviewFlowShowsThePrePromptThenTheInAppReviewToPowerUsers() {
        // Three core actions pass the casual counter of 2.
        coreActions(3);
        assertTrue(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        // Only actions listed in core_action_triggers can lead to a request.
        assertFalse(MM_AppReviewHelper.shouldRequestReview(game, "menu_opened"));

        requestReview();
        assertEquals(Arrays.asList("prePrompt"), calls);
        assertEquals(Arrays.asList("pre_prompt_displayed"), events);
        // The "rate_us" CTA appears as the label "Rate us".
        assertEquals("Rate us", ((android.widget.TextView) prePrompt().getDialog().findViewById(R.id.buttonRate)).getText().toString());
        tap(R.id.buttonNotNow);
        assertNull(prePrompt());
        assertEquals(Arrays.asList("prePrompt", "dismissed"), calls);
        // Not now logs the close event before its own click event.
        assertEquals(Arrays.asList("pre_prompt_displayed", "pre_prompt_close", "pre_prompt_not_now_clicked"), events);

        // 22 more actions bring the total to 25, the power-user counter. The request now goes
        // straight to the in-app review, with no second pre-prompt.
        coreActions(22);
        requestReview();
        assertEquals(Arrays.asList("prePrompt", "dismissed", "inAppReview"), calls);
        assertTrue(events.contains("in_app_review_triggered"));
    }

    @Test
    public void beforeTheFirstConfigAppliesNothingIsRequested() {
        // One core action is below the casual counter of 2, so nothing is due and no listener
        // method runs.
        coreActions(1);
        assertFalse(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        requestReview();
        assertTrue(calls.isEmpty());
    }

    @Test
    public void prePromptCoolDownsBySessionsCoreActionsAndShowCap() {
        coreActions(3);
        requestReview();
        tap(R.id.buttonNotNow);
        // Trace: session 4 shows the pre-prompt and it is dismissed, and a second request in
        // session 4 is skipped. Session 5 is skipped too, because the session cooldown of 1 has
        // not yet passed.
        requestReview();
        startSession(5);
        requestReview();
        assertEquals("same and next session are cooling down", Arrays.asList("prePrompt", "dismissed", "skipped", "skipped"), calls);

        startSession(6);
        // In session 6 the session cooldown is over, but a single core action since the last show
        // does not pass the core-action cooldown of 1. The second action does, and the pre-prompt
        // shows for the second time.
        coreActions(1);
        requestReview();
        assertEquals("one core action since is still cooling down", "skipped", calls.get(4));
        coreActions(1);
        requestReview();
        assertEquals("prePrompt", calls.get(5));
        tap(R.id.buttonNotNow);

        startSession(9);
        // Two shows have already happened, so even with a new session and fresh actions the cap of
        // 2 makes this request skipped.
        coreActions(5);
        requestReview();
        assertEquals("the show cap of 2 is reached", "skipped", calls.get(calls.size() - 1));
    }

    @Test
    public void fourOrFiveStarsOpenTheStoreAndOneToThreeOnlyDismiss() {
        coreActions(3);
        // showPrePrompt is called directly here, not through requestReview.
        MM_AppReviewHelper.showPrePrompt(game, new RatingPromptStyle(), listener);
        idle();
        // A 3-star tap only dismisses: no activity starts and the rate callback is not called.
        tap(R.id.star3);
        assertNull(prePrompt());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(Arrays.asList("prePrompt", "dismissed"), calls);

        MM_AppReviewHelper.showPrePrompt(game, new RatingPromptStyle(), listener);
        idle();
        tap(R.id.star4);
        assertNull(prePrompt());
        // A 4-star tap opens the store page for the app's package and counts as rated, which
        // blocks later requests.
        assertEquals("market://details?id=com.quavera.skateparty3lite", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("prePrompt", "dismissed", "prePrompt", "rateClicked"), calls);
        assertTrue(events.containsAll(Arrays.asList("pre_prompt_3_star_tapped", "pre_prompt_4_star_tapped")));
        assertFalse("rated", MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
    }

    @Test
    public void noReviewIsAskedOfflineAfterThePrePromptThisSessionOrAfterACrash() {
        coreActions(3);
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Clearing the active network makes the helper treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse("offline", MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        assertTrue(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));

        requestReview();
        // Once the pre-prompt has shown, the rest of the session is excluded; starting a new
        // session lifts that.
        assertFalse("seen this session", MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        startSession(8);
        assertTrue(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));

        List<Throwable> handedOn = new ArrayList<>();
        // The returned handler wraps the one passed in. It marks the session as crashed and hands
        // the same error on.
        Thread.UncaughtExceptionHandler crashes = MM_AppReviewHelper.setupCrashHandler(game, (thread, error) -> handedOn.add(error));
        RuntimeException crash = new RuntimeException("boom");
        crashes.uncaughtException(Thread.currentThread(), crash);
        assertEquals(Arrays.asList(crash), handedOn);
        assertFalse("crashed this session", MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        // A crash only blocks the session it happened in.
        startSession(10);
        assertTrue(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
    }

    @Test
    public void configDefaultsRequiredKeysAndUpdates() {
        // Keys left out take per-tier defaults. core_actions_counter becomes 2 for casual users
        // and 25 for power users. The in-app rating library is off for casual users and on for
        // power users, and power users get no pre-prompt.
        FullConfig config = ConfigJsonParser.INSTANCE.parseJson("{\"casual_user_config\": {\"core_action_triggers\": [\"a\"], \"show_pre_prompt\": false},"
                + " \"power_user_config\": {\"core_action_triggers\": []}}");
        assertEquals(2, config.getCasualUserConfig().getCoreActionsCounter());
        assertFalse(config.getCasualUserConfig().getUseInAppRatingLibrary());
        assertEquals(25, config.getPowerUserConfig().getCoreActionsCounter());
        assertFalse(config.getPowerUserConfig().getShowPrePrompt());
        assertTrue(config.getPowerUserConfig().getUseInAppRatingLibrary());
        assertEquals(RateCTAOption.RATE, config.getPowerUserConfig().getPrePromptRateCta());
        // An unknown CTA value also falls back to RATE.
        assertEquals(RateCTAOption.RATE, ConfigJsonParser.INSTANCE.parseJson(CONFIG.replace("rate_us", "rate_later"))
                .getCasualUserConfig().getPrePromptRateCta());

        // Text that is not JSON fails with IllegalArgumentException. Valid JSON without the tier
        // objects fails with JSONException.
        assertThrows(IllegalArgumentException.class, () -> ConfigJsonParser.INSTANCE.parseJson("not json"));
        assertThrows(JSONException.class, () -> ConfigJsonParser.INSTANCE.parseJson("{}"));
        // With show_pre_prompt true, every pre-prompt key is required. core_action_triggers is
        // required for each tier.
        assertThrows("a shown pre-prompt needs its keys", IllegalArgumentException.class,
                () -> ConfigJsonParser.INSTANCE.parseJson(CONFIG.replace("\"pre_prompt_show_cap\": 2,", "")));
        assertThrows(IllegalArgumentException.class, () -> ConfigJsonParser.INSTANCE.parseJson(CONFIG.replace("\"core_action_triggers\": [\"level_complete\"], \"core_actions_counter\": 25", "\"core_actions_counter\": 25")));

        coreActions(3);
        // A config that fails to parse leaves the current one in place, so 3 actions still pass
        // the counter of 2.
        MM_AppReviewHelper.updateConfiguration("{broken");
        assertTrue("the old config stays", MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        // Raising the casual counter to 5 takes effect at once, so the same 3 actions no longer
        // qualify.
        MM_AppReviewHelper.updateConfiguration(CONFIG.replace("\"core_actions_counter\": 2,", "\"core_actions_counter\": 5,"));
        assertFalse(MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
    }
}
