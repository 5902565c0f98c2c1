/*
 * Robolectric tests that start the consent SDK from bundled offline data, open its preference
 * center sheet and drive it by clicks. They check the rendered views, the consent statuses the SDK
 * reports and the user events the fragment's handler records. Stored preference-center data is
 * edited before a showing to steer layout choices. Every click or showing is followed by idling
 * the main looper so posted work has finished, and each showing looks the fragment up again by its
 * tag.
 */
package com.lansano.otpublishers.headless.cmp.ui.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lansano.otpublishers.headless.Internal.Event.EventHandler;
import com.lansano.otpublishers.headless.Internal.Event.UserEvent;
import com.lansano.otpublishers.headless.Public.OTCallback;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.R;
import com.quavera.skateparty3lite.GameTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferenceCenterFragmentTest extends GameTest {

    private OTPublishersHeadlessSDK sdk;
    private PreferenceCenterFragment preferenceCenter;
    private EventHandler events;

    /** The SDK started from the app's offline data, as the consent module starts it. */
    @Before
    public void startSdk() throws Exception {
        sdk = new OTPublishersHeadlessSDK(activity);
        try (InputStream domainData = activity.getAssets().open("consent/domain_data.json")) {
            // The asset's domain data is wrapped under otData, the shape setOTOfflineData is given
            // here, so start-up reads it from the app's assets.
            sdk.setOTOfflineData(new JSONObject().put("otData", new JSONObject(new String(domainData.readAllBytes(), StandardCharsets.UTF_8))));
        }
        sdk.startSDK("cdn.consent.example", "prod", "en", null, new OTCallback() {
            @Override public void onSuccess(OTResponse response) { }
            // A failed start throws from the callback, so setup fails at once instead of later
            // assertions failing on missing data.
            @Override public void onFailure(OTResponse response) { throw new AssertionError(response.getResponseMessage()); }
        });
        idle();
    }

    private SharedPreferences cmpStore() {
        return activity.getSharedPreferences("com.lansano.otpublishers.headless.preferenceCMP_Prefs", 0);
    }

    /** Changes the stored PC data at a path of keys before the screen shows. */
    private void storePcData(Object value, String... path) throws Exception {
        // Reads the data the SDK stored at start-up, so it must exist by then. Every step of the
        // path is read with getJSONObject, which throws on a missing or non-object key.
        JSONObject pcData = new JSONObject(cmpStore().getString("OT_CMP_PC_DATA", ""));
        JSONObject node = pcData;
        for (int i = 0; i < path.length - 1; i++) {
            node = node.getJSONObject(path[i]);
        }
        // For example, storePcData(3, pcUIData, buttons, acceptAll, order) walks down three
        // objects and sets order to 3 on the last.
        node.put(path[path.length - 1], value);
        cmpStore().edit().putString("OT_CMP_PC_DATA", pcData.toString()).commit();
    }

    private View show() {
        sdk.showPreferenceCenterUI((AppCompatActivity) activity);
        idle();
        // The sheet is found by the OT_PC tag, and its event handler is fetched anew each time. So
        // eventsSeen covers only this showing, which the accept-then-reject test relies on.
        preferenceCenter = (PreferenceCenterFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("OT_PC");
        events = preferenceCenter.getEventHandler();
        return preferenceCenter.requireView();
    }

    private List<String> eventsSeen() {
        List<String> seen = new ArrayList<>();
        for (UserEvent event : events.events) {
            // Each event reads as its type, plus a space and the description when there is one,
            // for example 17 Preference Center - Confirm.
            seen.add(event.type + (event.description == null ? "" : " " + event.description));
        }
        return seen;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(View screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after each click lets posted work such as saving and dismissing finish before the
        // assertions.
        idle();
    }

    @Test
    public void rendersTheStoredDataAndConfirmSavesTheToggledChoices() throws Exception {
        View screen = show();
        assertEquals("Privacy preference center", text(screen, R.id.M2));
        assertEquals("Privacy policy", text(screen, R.id.h1));
        // The profile row is compared with the SDK's own active profile rather than with a fixed
        // text.
        assertEquals(sdk.getCurrentActiveProfile(), text(screen, R.id.F1));
        assertEquals("Not yet consented", text(screen, R.id.y5));
        assertEquals("Allow all", text(screen, R.id.s0));
        ViewGroup groups = screen.findViewById(R.id.w4);
        assertEquals(5, groups.getChildCount());
        assertEquals("Targeting", text(groups.getChildAt(3), R.id.group_name));
        // Five groups render, and the first has no toggle, so it can't be switched from here.
        assertEquals(View.GONE, groups.getChildAt(0).findViewById(R.id.group_toggle).getVisibility());

        groups.getChildAt(3).findViewById(R.id.group_toggle).performClick();
        tap(screen, R.id.u0);
        assertEquals(1, sdk.getConsentStatusForGroupId("C0004"));
        assertEquals(0, sdk.getConsentStatusForGroupId("C0002"));
        assertEquals(1, sdk.getConsentStatusForGroupId("C0001"));
        assertEquals(Arrays.asList("7", "10", "17 Preference Center - Confirm"), eventsSeen());
        assertFalse(preferenceCenter.isAdded());
    }

    @Test
    public void acceptAndRejectAllSaveAndCloseOnce() {
        tap(show(), R.id.s0);
        // Each button records exactly one pair of events per showing, and C0005 follows it: 1
        // after accept, 0 after reject.
        assertEquals(Arrays.asList("8", "17 Preference Center - Allow All"), eventsSeen());
        assertEquals(1, sdk.getConsentStatusForGroupId("C0005"));
        assertFalse(preferenceCenter.isAdded());

        tap(show(), R.id.x0);
        assertEquals(Arrays.asList("9", "17 Preference Center - Reject All"), eventsSeen());
        assertEquals(0, sdk.getConsentStatusForGroupId("C0005"));
        assertFalse(preferenceCenter.isAdded());
    }

    @Test
    public void closeControlsAndBackKeyResetTheChoicesAndClose() {
        // All three controls must behave alike, so the loop repeats the same toggle and checks the
        // same event list for each.
        for (int close : new int[] {R.id.R0, R.id.T0, R.id.S0}) {
            View screen = show();
            ((ViewGroup) screen.findViewById(R.id.w4)).getChildAt(1).findViewById(R.id.group_toggle).performClick();
            tap(screen, close);
            assertEquals(Arrays.asList("7", "6", "17 Preference Center - Close"), eventsSeen());
            assertFalse(preferenceCenter.isAdded());
        }
        sdk.saveConsent("Preference Center - Confirm");
        assertEquals("the toggled choice was reset", 0, sdk.getConsentStatusForGroupId("C0002"));

        ((ViewGroup) show().findViewById(R.id.w4)).getChildAt(1).findViewById(R.id.group_toggle).performClick();
        BottomSheetDialog sheet = (BottomSheetDialog) preferenceCenter.getDialog();
        // The back key is sent as a key-up to the sheet's dialog and must close it like the
        // buttons, with the same events and reset.
        sheet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals(Arrays.asList("7", "6", "17 Preference Center - Close"), eventsSeen());
        assertFalse(preferenceCenter.isAdded());
        sdk.saveConsent("Preference Center - Confirm");
        assertEquals("the choice toggled before the back key was reset", 0, sdk.getConsentStatusForGroupId("C0002"));
    }

    @Test
    public void buttonsAreOrderedIntoTheTopGroupBelowTen() throws Exception {
        View screen = show();
        ViewGroup top = screen.findViewById(R.id.H);
        ViewGroup bottom = screen.findViewById(R.id.N1);
        // With the stored defaults, allow-all and reject-all sit first and second in the upper
        // group, and the confirm button sits alone in the lower one.
        assertEquals(Arrays.asList(screen.findViewById(R.id.s0), screen.findViewById(R.id.x0)), Arrays.asList(top.getChildAt(0), top.getChildAt(1)));
        assertSame(screen.findViewById(R.id.u0), bottom.getChildAt(0));
        assertEquals(View.VISIBLE, bottom.getVisibility());
        tap(screen, R.id.R0);

        storePcData(3, "pcUIData", "buttons", "acceptAll", "order");
        storePcData(1, "pcUIData", "buttons", "savePreferencesButton", "order");
        screen = show();
        top = screen.findViewById(R.id.H);
        // Buttons below 10 are sorted by order into the upper group. Save at 1 now leads and
        // allow-all at 3 comes last, with reject-all's stored order placing it between them.
        assertEquals(Arrays.asList(R.id.u0, R.id.x0, R.id.s0), Arrays.asList(top.getChildAt(0).getId(), top.getChildAt(1).getId(), top.getChildAt(2).getId()));
        assertEquals("none over 10", View.INVISIBLE, screen.findViewById(R.id.N1).getVisibility());
        tap(screen, R.id.R0);

        // Earlier edits persist, so allow-all still has order 3 here, and only save moves, to
        // exactly 10.
        storePcData(10, "pcUIData", "buttons", "savePreferencesButton", "order");
        screen = show();
        bottom = screen.findViewById(R.id.N1);
        assertSame(screen.findViewById(R.id.u0), bottom.getChildAt(0));
        // An order of exactly 10 already counts for the lower group, which then shows. With no
        // button there it is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals("order 10 shows below", View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void eventsStillReachTheHandlerAfterTheActivityIsRecreated() {
        show();
        activity.recreate();
        idle();
        // The fragment and handler captured before recreate are used afterwards, so this shows
        // events still reach that handler.
        tap(preferenceCenter.requireView(), R.id.s0);
        assertEquals(Arrays.asList("8", "17 Preference Center - Allow All"), eventsSeen());
    }

    @Test
    public void vendorAndSdkLinksCascadeTheirDividers() throws Exception {
        storePcData(false, "pcUIData", "general", "sdkListShow");
        storePcData("", "pcUIData", "general", "vendorsListLabel");
        View screen = show();
        // Hiding the SDK list and blanking the vendor label must hide all six views, the links
        // together with their dividers.
        for (int id : new int[] {R.id.G7, R.id.F7, R.id.l3, R.id.o3, R.id.m3, R.id.i3}) {
            assertEquals(View.GONE, screen.findViewById(id).getVisibility());
        }
    }

    @Test
    public void noStoredGroupsHideTheSdkListLink() {
        assertEquals(View.VISIBLE, show().findViewById(R.id.F7).getVisibility());
        tap(preferenceCenter.requireView(), R.id.R0);
        // An empty group list stored before the next showing is enough to hide the SDK list link
        // that showed a moment earlier.
        cmpStore().edit().putString("OT_CMP_PC_GROUPS", "[]").commit();
        assertEquals(View.GONE, show().findViewById(R.id.F7).getVisibility());
    }

    @Test
    public void timestampRowShowsTheLastConsentDate() throws Exception {
        activity.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0).edit()
                .putString("OTT_LAST_GIVEN_CONSENT", "1700000000000").commit();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is forced to UTC so the formatted time doesn't depend on the host. It
        // is restored in finally so later tests see the host zone.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("2023-11-14 22:13:20", text(show(), R.id.y5));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void policyLinkOpensAndLeavesTheSheetOpen() {
        tap(show(), R.id.h1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://publisher.example/privacy", opened.getDataString());
        // The policy link starts a viewing activity with its URL as data and does not dismiss the
        // sheet.
        assertTrue(preferenceCenter.isAdded());
    }
}
