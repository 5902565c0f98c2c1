/*
 * Calls the app-review, rating prompt, notification, logging, support and interstitial cap helpers
 * the way app code does, on a launched game activity, and prints what each one produced. Dialogs
 * are found by fragment tag and driven by clicking their views, and started activities are read
 * back through Robolectric's activity shadow. The main looper is idled after each UI step so
 * posted work has run before the next read.
 */
package com.quavera.skateparty3lite.examples;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import io.torverel.app.review.MM_AppReviewHelper;
import io.torverel.app.review.MM_RatingPrompt;
import io.torverel.app.review.R;
import io.torverel.app.review.config.App;
import io.torverel.app.review.ui.RatingPromptStyle;
import io.torverel.commons.android.MM_HourlyInterstitialCap;
import io.torverel.commons.android.MM_IvoryNotificationsHelper;
import io.torverel.commons.android.MM_SupportHelper;
import io.torverel.commons.android.logs.MM_LogsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** Plays app code calling the Kotlin libraries: the review flow, rating dialog, notifications, support, logs, ad cap. */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    /**
     * Both segments count level_complete as their core action. The casual counter is 2 and the
     * power counter is 25, which is why the run adds 3 actions and later 22 more.
     */
    static final String REVIEW_CONFIG = "{"
            + "\"casual_user_config\": {\"core_action_triggers\": [\"level_complete\"], \"core_actions_counter\": 2,"
            + " \"show_pre_prompt\": true, \"pre_prompt_sessions_cooldown\": 1, \"pre_prompt_core_actions_cooldown\": 1,"
            + " \"pre_prompt_show_cap\": 3, \"pre_prompt_rate_cta\": \"rate_app\", \"pre_prompt_style\": \"1\"},"
            + "\"power_user_config\": {\"core_action_triggers\": [\"level_complete\"], \"core_actions_counter\": 25}}";

    /** The review flow's listener, as app code writes one. */
    static class PrintingListener implements MM_AppReviewHelper.OnReviewRequestedResultListener {
        @Override public void onPrePromptDismissed() { System.out.println("    listener: onPrePromptDismissed"); }
        @Override public void onPrePromptTriggered() { System.out.println("    listener: onPrePromptTriggered"); }
        @Override public void onInAppReviewTriggered() { System.out.println("    listener: onInAppReviewTriggered"); }
        @Override public void onReviewSkipped() { System.out.println("    listener: onReviewSkipped"); }
        @Override public void onPrePromptRateClicked() { System.out.println("    listener: onPrePromptRateClicked"); }
    }

    /**
     * Runs whatever the app has posted to the main looper; each UI step needs this before its
     * views or started activities are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        System.out.println("== Library example");
        FragmentActivity game = (FragmentActivity) GameHost.launch();

        // The 4 is the session number the printed label names. The lambda prints each analytics
        // event the review flow reports.
        MM_AppReviewHelper.initialize(game, new App("Skate Party 3 Lite", game.getPackageName()), REVIEW_CONFIG, 4,
                (event, parameters) -> System.out.println("    analytics: " + event));
        // Three level_complete actions pass the casual counter of 2.
        for (int i = 0; i < 3; i++) {
            MM_AppReviewHelper.onCoreActionExecuted(game, "level_complete");
        }
        System.out.println("initialize (session 4), 3 core actions; shouldRequestReview(level_complete) -> "
                + MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        System.out.println("requestReview:");
        MM_AppReviewHelper.requestReview(game, new RatingPromptStyle(), new PrintingListener());
        idle();
        // The pre-prompt is the DialogFragment tagged ratingPrompt, and its views are reached from
        // the root of the dialog's title view.
        DialogFragment prePrompt = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("ratingPrompt");
        View root = prePrompt.getDialog().findViewById(R.id.title).getRootView();
        System.out.println("  pre-prompt shown: \"" + ((TextView) root.findViewById(R.id.title)).getText() + "\" ["
                + ((TextView) root.findViewById(R.id.buttonRate)).getText() + "] ["
                + ((TextView) root.findViewById(R.id.buttonNotNow)).getText() + "]");
        System.out.println("  tap the fifth star:");
        root.findViewById(R.id.star5).performClick();
        idle();
        // getNextStartedActivity returns null if the star tap started nothing, and this line would
        // then throw a NullPointerException.
        System.out.println("  store page opened: " + shadowOf(game).getNextStartedActivity().getDataString());
        System.out.println("shouldRequestReview after rating -> " + MM_AppReviewHelper.shouldRequestReview(game, "level_complete"));
        // 3 plus 22 actions make 25, the power-user counter.
        for (int i = 0; i < 22; i++) {
            MM_AppReviewHelper.onCoreActionExecuted(game, "level_complete");
        }
        System.out.println("requestReview as a power user (25 core actions):");
        MM_AppReviewHelper.requestReview(game, new RatingPromptStyle(), new PrintingListener());
        idle();

        System.out.println("MM_RatingPrompt.Builder()...build().show():");
        // The text color 0xFF202020 is an ARGB value with full alpha.
        MM_RatingPrompt.Builder builder = new MM_RatingPrompt.Builder()
                .appName("Skate Party 3 Lite")
                .rateButtonLabel("Rate now")
                .contactSupportButtonLabel("Help")
                .primaryTextColor(0xFF202020)
                .rateAppButtonCallback(() -> System.out.println("    rate callback"))
                .contactSupportButtonCallback(() -> System.out.println("    support callback"));
        MM_RatingPrompt prompt = builder.build();
        prompt.show(game.getSupportFragmentManager(), "rating");
        idle();
        View dialog = prompt.getDialog().findViewById(R.id.title).getRootView();
        System.out.println("  \"" + ((TextView) dialog.findViewById(R.id.title)).getText() + "\" / \""
                + ((TextView) dialog.findViewById(R.id.message)).getText() + "\" [" + ((TextView) dialog.findViewById(R.id.buttonRate)).getText()
                + "] [" + ((TextView) dialog.findViewById(R.id.buttonSupport)).getText() + "]");
        dialog.findViewById(R.id.buttonRate).performClick();
        idle();
        // isAdded shows whether the rate button removed the dialog fragment.
        System.out.println("  after tapping the rate button, showing -> " + prompt.isAdded());

        // info holds JSON as a string, not as an object, so the inner quotes are escaped twice:
        // once for Java and once inside the outer JSON string.
        String data = "{\"info\": \"{\\\"notification\\\": {\\\"title\\\": \\\"Daily reward\\\", \\\"body\\\": \\\"Your board is waiting\\\","
                + " \\\"click_action\\\": \\\"OPEN_GAME\\\"}, \\\"data\\\": {\\\"deeplink\\\": \\\"skateparty://park/7\\\"}}\"}";
        System.out.println("parseIvoryNotificationData -> " + MM_IvoryNotificationsHelper.parseIvoryNotificationData(data));
        // On Android 13 and later, posting a notification needs POST_NOTIFICATIONS, so it is
        // granted first.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Notification id 1 is used again below to read the notification back from the
        // NotificationManager shadow.
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(game, data, android.R.drawable.star_on, 1, new Intent(game, game.getClass()));
        Notification shown = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        // getSavedIntent returns the Intent wrapped in the content PendingIntent, which is then
        // handed to handleIvoryNotificationDeeplink as if the user had tapped the notification.
        Intent clicked = shadowOf(shown.contentIntent).getSavedIntent();
        System.out.println("  notification shown: " + shadowOf(shown).getContentTitle() + " / " + shadowOf(shown).getContentText()
                + ", click extras " + clicked.getExtras());
        System.out.println("  handleIvoryNotificationDeeplink(click intent) -> " + MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(game, clicked)
                + ", opened " + shadowOf(game).getNextStartedActivity().getDataString());
        System.out.println("  deeplink intent for trumpet://promo -> "
                + MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(game, "trumpet://promo"));

        MM_LogsHelper.setupCrashLogs(game, true);
        MM_LogsHelper.addLogMessage(game, "Game", "level 3 started");
        MM_LogsHelper.addErrorLogMessage(game, "Game", "save failed", new IllegalStateException("disk full"));
        MM_LogsHelper.saveLogs(game);
        System.out.println("MM_LogsHelper: logs enabled, two messages added and saved");
        // The saved logs are read back from CrashLogs.txt in the files directory. Saving may
        // finish later, so the wait runs until the file has content.
        File logs = new File(game.getFilesDir(), "CrashLogs.txt");
        GameHost.idleUntil(() -> logs.length() > 0);
        System.out.println("  CrashLogs.txt: " + logs.length() + " bytes, first entry: "
                + new String(java.nio.file.Files.readAllBytes(logs.toPath())).trim().split("\n")[0]);

        System.out.println("MM_SupportHelper.contactSupport:");
        MM_SupportHelper.contactSupport(game, "support@example.com",
                new MM_SupportHelper.MM_SupportMetadata("Skate Party 3 Lite", Collections.singletonList("remove_ads"), null, "player-42"),
                new MM_SupportHelper.MM_SupportAppBundlesMetadata(true, true));
        // A one-element array lets the lambda store the started Intent, because a lambda can only
        // capture effectively final locals.
        Intent[] chooser = new Intent[1];
        GameHost.idleUntil(() -> (chooser[0] = shadowOf(game).getNextStartedActivity()) != null);
        // The started activity is a chooser, and the email Intent it offers sits in its
        // EXTRA_INTENT extra.
        Intent email = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("  chooser for " + email.getAction() + " to " + Arrays.toString(email.getStringArrayExtra(Intent.EXTRA_EMAIL))
                + ", subject \"" + email.getStringExtra(Intent.EXTRA_SUBJECT) + "\"");
        // With the (?m) flag, ^ matches at the start of every line, so each line of the message
        // gets six spaces of indentation.
        System.out.println("  message:\n" + email.getStringExtra(Intent.EXTRA_TEXT).replaceAll("(?m)^", "      "));
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        System.out.println("  attachments: " + attachments);

        MM_HourlyInterstitialCap cap = MM_HourlyInterstitialCap.getInstance(game);
        cap.setUp(2);
        long now = System.currentTimeMillis();
        System.out.print("MM_HourlyInterstitialCap(2 an hour): can show -> " + cap.canDisplayInterstitial(now));
        // Two displays, 10 s and 5 s before now, reach the cap of 2. The last check is at now plus
        // 3,600,000 ms, one hour, when both displays are more than an hour old.
        cap.onInterstitialDisplayed(now - 10_000);
        cap.onInterstitialDisplayed(now - 5_000);
        System.out.println("; after two shown -> " + cap.canDisplayInterstitial(now)
                + "; an hour later -> " + cap.canDisplayInterstitial(now + 3_600_000));
    }
}
