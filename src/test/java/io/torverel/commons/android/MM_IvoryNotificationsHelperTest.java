/*
 * Tests for showing push notifications whose payload nests a second JSON document as a string
 * under "info", and for following their deeplinks. A shown notification keeps its click_action and
 * deeplink as extras on the intent inside its content PendingIntent.
 * handleIvoryNotificationDeeplink reads that deeplink, starts it, and removes the extra so it
 * fires only once. Robolectric's notification-manager and pending-intent shadows are used to read
 * back what was posted.
 */
package io.torverel.commons.android;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quavera.skateparty3lite.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MM_IvoryNotificationsHelperTest extends GameTest {

    private static String ivory(String info) {
        // JSONObject.quote escapes the inner document so it travels as a string value; an info
        // that is not a string is rejected.
        return "{\"info\": " + org.json.JSONObject.quote(info) + "}";
    }

    /**
     * Title, body and click_action come from the notification object; the deeplink comes from
     * data.
     */
    private static final String DATA = ivory("{\"notification\": {\"title\": \"Daily reward\", \"body\": \"Come back\","
            + " \"click_action\": \"OPEN\"}, \"data\": {\"deeplink\": \"skateparty://park/7\"}}");

    private NotificationManager notifications() {
        return (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void ivoryNotificationIsShownWithItsClickExtrasAndItsDeeplinkOpens() {
        // Posting needs POST_NOTIFICATIONS; without it the helper shows nothing.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The last argument becomes the notification id, which is used here to fetch the
        // notification back.
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, DATA, android.R.drawable.star_on, 3, new Intent(activity, activity.getClass()), 9);

        Notification shown = shadowOf(notifications()).getNotification(9);
        assertEquals("Daily reward", shadowOf(shown).getContentTitle().toString());
        assertEquals("Come back", shadowOf(shown).getContentText().toString());
        // Notifications go to a general channel whose id starts with the app's package name.
        assertEquals("com.quavera.skateparty3lite.notification.channel.general", shown.getChannelId());
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("OPEN", click.getStringExtra("click_action"));

        assertTrue(MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, click));
        assertEquals("skateparty://park/7", shadowOf(activity).getNextStartedActivity().getDataString());
        // Handling removes the deeplink extra from the intent, so a second call finds nothing and
        // returns false.
        assertFalse("the deeplink is used once", click.hasExtra("deeplink"));
        assertFalse(MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, click));
    }

    @Test
    public void eachNotificationCarriesItsOwnClickExtras() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, DATA, android.R.drawable.star_on, 1, new Intent(activity, activity.getClass()), 21);
        String streak = ivory("{\"notification\": {\"title\": \"Streak\", \"click_action\": \"OPEN_STREAK\"}}");
        // Different ids must give separate pending intents, so this second post must not overwrite
        // the first one's extras.
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, streak, android.R.drawable.star_on, 2, new Intent(activity, activity.getClass()), 22);

        Intent first = shadowOf(shadowOf(notifications()).getNotification(21).contentIntent).getSavedIntent();
        Intent second = shadowOf(shadowOf(notifications()).getNotification(22).contentIntent).getSavedIntent();
        assertEquals("skateparty://park/7", first.getStringExtra("deeplink"));
        assertEquals("OPEN_STREAK", second.getStringExtra("click_action"));
        // A payload without data adds no deeplink extra, so there is nothing to handle.
        assertFalse(second.hasExtra("deeplink"));
        assertFalse(MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, second));

        // Posting again under id 21 replaces the earlier notification, and its intent must carry
        // the new extras rather than the earlier deeplink.
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, ivory("{\"notification\": {\"title\": \"Park\"}, \"data\": {\"deeplink\": \"skateparty://park/8\"}}"), android.R.drawable.star_on, 3, new Intent(activity, activity.getClass()), 21);
        Intent again = shadowOf(shadowOf(notifications()).getNotification(21).contentIntent).getSavedIntent();
        assertEquals("posted again, it opens its new deeplink", "skateparty://park/8", again.getStringExtra("deeplink"));
    }

    @Test
    public void nothingIsShownWithoutThePermissionOrReadableData() {
        // Id 1 is used both times. The first call is refused for lack of permission, and the
        // second because info is a number rather than a string, so no notification exists at all.
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, DATA, android.R.drawable.star_on, 1, new Intent(), 1);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MM_IvoryNotificationsHelper.showIvoryNotificationMessage(activity, "{\"info\": 5}", android.R.drawable.star_on, 1, new Intent(), 1);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void parsingWithoutDataOrWithBrokenJson() {
        MM_IvoryNotificationsHelper.MM_IvoryNotificationData parsed =
                MM_IvoryNotificationsHelper.parseIvoryNotificationData(ivory("{\"notification\": {\"title\": \"Hi\"}}"));
        assertEquals("Hi", parsed.getTitle());
        assertNull(parsed.getBody());
        assertNull(parsed.getDeeplink());
        // Blank input and a payload without a notification object both return null.
        assertNull(MM_IvoryNotificationsHelper.parseIvoryNotificationData(" "));
        assertNull(MM_IvoryNotificationsHelper.parseIvoryNotificationData(ivory("{\"data\": {}}")));
    }

    @Test
    public void ignoredSchemesGiveNoDeeplinkIntentAndOthersGetANewTaskOutsideActivities() {
        // Deeplinks with the trumpet scheme produce no intent and are not handled.
        assertNull(MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(activity, "trumpet://promo"));
        assertFalse(MM_IvoryNotificationsHelper.handleIvoryNotificationDeeplink(activity, new Intent().putExtra("deeplink", "trumpet://promo")));
        Intent fromApp = MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(activity.getApplication(), "https://skate.example/park");
        // From a non-activity context the intent gets FLAG_ACTIVITY_NEW_TASK; from an activity, no
        // flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(0, MM_IvoryNotificationsHelper.getIvoryNotificationDeeplinkIntent(activity, "https://skate.example/park").getFlags());
    }
}
