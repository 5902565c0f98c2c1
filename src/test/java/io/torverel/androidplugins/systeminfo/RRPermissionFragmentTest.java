/*
 * Drives RRPermissionFragment's two-step permission flow, storage first and then phone state, by
 * clicking its dialogs and feeding back results. A permission request reaches Robolectric as an
 * activity started for result, carrying the names extra: requested() peeks at that intent, and
 * answer() pops it and returns a result intent with names and grant codes, as the system would.
 * The flow's position is the static m_state, read by reflection, and a phone-state refusal is kept
 * in shared preferences so a later pass skips that step.
 */
package io.torverel.androidplugins.systeminfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ixsafen.UnityPlayerNativeActivity;
import com.quavera.skateparty3lite.GameTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RRPermissionFragmentTest extends GameTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Extra keys of Android's permission request intent; names and results are matched by index.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private RRPermissionFragment flow;

    @Before
    public void attached() {
        // The host activity has already attached the fragment under this tag, so each test drives
        // that instance rather than creating one.
        flow = (RRPermissionFragment) activity.getFragmentManager()
                .findFragmentByTag(UnityPlayerNativeActivity.PERMISSION_FRAGMENT_TAG);
    }

    private static RRPermissionFragment.eState state() throws Exception {
        return (RRPermissionFragment.eState) getStatic(RRPermissionFragment.class.getName(), "m_state");
    }

    /**
     * Fails unless the newest dialog is on screen with the expected title, which is how each step
     * checks which popup is open.
     */
    private static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** The permission the flow asks Android for, as the request Android received. */
    private String requested() {
        // Peeking leaves the request pending, so answer() can still consume it.
        return shadowOf(activity).peekNextStartedActivityForResult().intent.getStringArrayExtra(NAMES)[0];
    }

    /** Android's answer to the pending request, delivered as Android delivers it. */
    private void answer(int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The single result code is paired with the single requested name.
        Intent data = new Intent().putExtra(NAMES, request.getStringArrayExtra(NAMES)).putExtra(RESULTS, new int[] {result});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
    }

    @Test
    public void unityReadyRunsStorageThenPhoneStateToDone() throws Exception {
        // Storage intro, request and grant, then phone intro, request and grant, ends in Done.
        flow.OnUnityReady();
        AlertDialog intro = dialog("Storage permission");
        assertTrue(shadowOf(intro).getMessage().toString().startsWith("Storage Permission is required to finish installing the game. Skate Party 3 will not"));
        click(intro, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORAGE, requested());
        answer(PackageManager.PERMISSION_GRANTED);

        click(dialog("Call permission"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(PHONE, requested());
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals(RRPermissionFragment.eState.Done, state());
    }

    @Test
    public void storageDeniedAsksAgainOnRetry() throws Exception {
        flow.OnUnityReady();
        click(dialog("Storage permission"), DialogInterface.BUTTON_POSITIVE);
        // A denial while a rationale is still due counts as a plain refusal: the flow moves to
        // ExternalStorageDenied, with CLOSE GAME on the negative button.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        answer(PackageManager.PERMISSION_DENIED);

        AlertDialog denied = dialog("Storage permission");
        assertEquals(RRPermissionFragment.eState.ExternalStorageDenied, state());
        assertEquals("CLOSE GAME", denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // a refusal that arrives while a popup is open is ignored
        flow.onRequestPermissionsResult(RRPermissionFragment.PERMISSION_REQUEST_CODE, new String[] {STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(RRPermissionFragment.eState.ExternalStorageDenied, state());

        // The positive button requests storage again.
        click(denied, DialogInterface.BUTTON_POSITIVE);
        assertEquals(STORAGE, requested());
    }

    @Test
    public void storageDeniedForeverOpensSettingsAndRechecksOnReturn() throws Exception {
        flow.OnUnityReady();
        click(dialog("Storage permission"), DialogInterface.BUTTON_POSITIVE);
        // A denial with no rationale due is treated as permanent, so the popup points to settings
        // and its positive button opens the app details page for the package.
        answer(PackageManager.PERMISSION_DENIED);

        AlertDialog forever = dialog("Storage permission");
        assertTrue(shadowOf(forever).getMessage().toString().endsWith(
                "Skate Party 3 will not be able to launch if this permission is denied. To modify permissions, go to Settings/Apps/Skate Party 3 Lite/Permissions."));
        click(forever, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quavera.skateparty3lite", settings.getDataString());

        // Granting in settings and then resuming makes the fragment check again and move on to the
        // phone intro.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        flow.onResume();
        assertEquals(RRPermissionFragment.eState.ReadPhoneStateIntro, state());
        dialog("Call permission");
    }

    @Test
    public void phoneStateRefusalIsStoredAndSkipsTheRequestLater() throws Exception {
        // With storage already granted, the flow starts at the phone step.
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        flow.OnUnityReady();
        click(dialog("Call permission"), DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        answer(PackageManager.PERMISSION_DENIED);

        AlertDialog denied = dialog("Call permission");
        // Declining here ends at Done and stores CHECKED_READ_PHONE_STATE, so entering
        // ReadPhoneState later jumps straight to Done without a popup.
        assertEquals("I’M SURE", denied.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(denied, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(RRPermissionFragment.eState.Done, state());
        assertTrue(RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));

        flow.SetState(RRPermissionFragment.eState.ReadPhoneState);
        assertEquals(RRPermissionFragment.eState.Done, state());
        assertSame("no new popup", denied, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void phoneStateDeniedForeverIsStoredAndEndsTheFlow() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        flow.OnUnityReady();
        click(dialog("Call permission"), DialogInterface.BUTTON_POSITIVE);
        // With no rationale due, a phone denial ends the flow at once and is stored the same way.
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals(RRPermissionFragment.eState.Done, state());
        assertTrue(RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));
    }
}
