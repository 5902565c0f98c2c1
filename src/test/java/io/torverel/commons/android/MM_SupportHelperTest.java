/*
 * Tests the support-mail builder. contactSupport collects app and device metadata, writes it to
 * Metadata.txt, adds the crash-log file when logging is set up, and starts a chooser around a
 * SEND_MULTIPLE email. The tests wait for that chooser on the calling context before checking the
 * recipient, subject, body and attachments. The recipient and subject depend on the app-bundles
 * metadata, the sponsored flag and the priority address passed in.
 */
package io.torverel.commons.android;

import android.content.Intent;
import android.net.Uri;

import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;

import io.torverel.commons.android.logs.MM_LogsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContextWrapper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MM_SupportHelperTest extends GameTest {

    /**
     * Holds the app name, two in-app purchases, an empty subscriptions list and a user id. The
     * empty list shows as "Subscriptions: No" in the body.
     */
    private static final MM_SupportHelper.MM_SupportMetadata METADATA =
            new MM_SupportHelper.MM_SupportMetadata("Skate", Arrays.asList("pro", "ads"), Collections.emptyList(), "player-7");

    /** The chooser that contactSupport starts from its worker thread, as that context saw it. */
    private static Intent awaitChooser(ShadowContextWrapper context) throws InterruptedException {
        // A one-element array lets the lambda keep the intent it popped, because
        // getNextStartedActivity removes it from the shadow's queue.
        Intent[] chooser = new Intent[1];
        GameHost.idleUntil(() -> (chooser[0] = context.getNextStartedActivity()) != null);
        return chooser[0];
    }

    /** The email intent inside the chooser started from the activity. */
    private Intent awaitEmail() throws InterruptedException {
        Intent chooser = awaitChooser(shadowOf(activity));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email itself travels inside the chooser as EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String to(Intent email) {
        return email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    @Test
    public void supportMailCarriesMetadataAndAttachesItsFileAndTheLogs() throws Exception {
        MM_LogsHelper.setupCrashLogs(activity, true);
        MM_LogsHelper.addLogMessage(activity, "Game", "entered park");
        MM_LogsHelper.saveLogs(activity);
        File logs = new File(activity.getFilesDir(), "CrashLogs.txt");
        // saveLogs writes in the background, so the test waits for the file before contacting
        // support.
        GameHost.idleUntil(logs::exists);
        // There is no app-bundles metadata, the call is not sponsored and no priority address is
        // given, so the regular address and subject are used. The last argument is appended to the
        // metadata file.
        MM_SupportHelper.contactSupport(activity, "help@skate.example", METADATA, null, false, null, "Build: 66");
        Intent email = awaitEmail();

        assertEquals("help@skate.example", to(email));
        assertEquals("Skate Support Android", email.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with an empty reason section, followed by the app id.
        assertTrue(text, text.startsWith("Reason for contacting support:\n\n\n\nApp ID: com.quavera.skateparty3lite\n"));
        assertTrue(text.contains("App version: 1.11.3.RC-GP-Lite(66)\nIAP: pro, ads\nSubscriptions: No"));
        assertFalse(text.contains("Priority Support"));

        assertEquals(Intent.ACTION_SEND_MULTIPLE, email.getAction());
        // The mailto: selector limits the chooser to email apps, while SEND_MULTIPLE carries the
        // attachments.
        assertEquals("mailto:", email.getSelector().getDataString());
        ArrayList<Uri> attachments = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attachments.size());
        // Attachments are shared through the library's FileProvider, whose authority combines the
        // package name with a fixed suffix. Metadata.txt comes first, under the support path.
        assertEquals("content://com.quavera.skateparty3lite.io.torverel.commons.android.library.fileprovider/support/Metadata.txt",
                attachments.get(0).toString());
        String file = new String(Files.readAllBytes(new File(activity.getFilesDir(), "Metadata.txt").toPath()), StandardCharsets.UTF_8);
        // The file adds display details and ends with the user-id line, followed by the extra text
        // passed in.
        assertTrue(file, file.contains("\n\nDisplay: ") && file.endsWith("\nMaple Media ID: player-7\nBuild: 66"));
        assertEquals("content://com.quavera.skateparty3lite.io.torverel.commons.android.library.fileprovider/logs/CrashLogs.txt",
                attachments.get(1).toString());
    }

    @Test
    public void priorityRecipientRules() throws Exception {
        // With both app-bundles flags true, the built-in priority address and the Priority Support
        // subject are used, and both flags end the body.
        MM_SupportHelper.contactSupport(activity, "help@skate.example", METADATA,
                new MM_SupportHelper.MM_SupportAppBundlesMetadata(true, true));
        Intent bundles = awaitEmail();
        assertEquals("prioritysupport@helpdesk.example", to(bundles));
        assertEquals("Skate Priority Support Android", bundles.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(bundles.getStringExtra(Intent.EXTRA_TEXT).endsWith("AppBundles Active Subscription: true\n\nPriority Support: true"));

        MM_SupportHelper.contactSupport(activity, "help@skate.example", METADATA,
                new MM_SupportHelper.MM_SupportAppBundlesMetadata(true, false), true, "vip@skate.example");
        assertEquals("a sponsored discount uses the given priority address", "vip@skate.example", to(awaitEmail()));

        // A sponsored call with no priority address keeps the regular recipient, but the subject
        // still says Priority Support.
        MM_SupportHelper.contactSupport(activity, "help@skate.example", METADATA, null, true);
        Intent noPriorityAddress = awaitEmail();
        assertEquals("help@skate.example", to(noPriorityAddress));
        assertEquals("Skate Priority Support Android", noPriorityAddress.getStringExtra(Intent.EXTRA_SUBJECT));

        MM_SupportHelper.contactSupport(activity, "help@skate.example", METADATA,
                new MM_SupportHelper.MM_SupportAppBundlesMetadata(false, true), false, "vip@skate.example");
        assertEquals("help@skate.example", to(awaitEmail()));
    }

    @Test
    public void withoutLogsOnlyTheMetadataIsAttached() throws Exception {
        // This uses an application context rather than an activity, and this test never sets up
        // logging.
        MM_SupportHelper.contactSupport(activity.getApplicationContext(), "help@skate.example", METADATA);
        Intent chooser = awaitChooser(shadowOf(activity.getApplication()));
        assertNotNull(chooser);
        // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK on the chooser.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With no crash logs, only Metadata.txt is attached.
        assertEquals(1, email.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertNull(email.getData());
    }
}
