/*
 * Checks the RREtcetera singleton in a game started by GameTest. The device, memory and identity
 * values are first set through Robolectric shadows of Android services, and the assertions then
 * read them back through RREtcetera.instance(). The second test covers the spinner, the permission
 * request, localisation, shared preferences and the locked-app dialog.
 */
package com.quavera;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.provider.Settings;

import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RREtceteraTest extends GameTest {

    @Test
    public void deviceInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // This is three GiB plus five bytes; the 3072 asserted below shows that available memory
        // is reported in whole MiB, with the five extra bytes dropped.
        memory.availMem = 3L * 1024 * 1024 * 1024 + 5;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        shadowOf(activityManager).setMemoryClass(256);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5");
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.touchscreen", false);

        RREtcetera etcetera = RREtcetera.instance();
        assertEquals(160, etcetera.getDensityDpi());
        assertEquals("SCREENLAYOUT_SIZE_NORMAL", etcetera.getScreenLayoutString());
        assertFalse(etcetera.isLargeDevice());
        assertFalse(etcetera.isTabletDevice());
        assertEquals(Build.VERSION.SDK_INT, etcetera.OSSDKVersion());
        assertEquals(Build.MODEL, etcetera.DeviceModel());
        assertEquals(Build.MANUFACTURER, etcetera.DeviceManufac());
        // With the touchscreen feature turned off, IsGoogleTV answers true while IsGoogleTVFeature
        // stays false, so the two answers come from different checks.
        assertTrue("no touchscreen counts as a TV", etcetera.IsGoogleTV());
        assertFalse(etcetera.IsGoogleTVFeature());
        assertEquals(3072, etcetera.GetSystemAvailableMemory());
        assertFalse(etcetera.IsLowMemory());
        assertEquals(256, etcetera.GetMemoryClass());
        assertEquals(1, etcetera.GetRenderTargetCount());
        assertEquals("d4e5", etcetera.GetAndroidID());
        assertEquals("Skate Party 3 Lite", RREtcetera.getApplicationName());
    }

    @Test
    public void spinnerPermissionsLocalisationAndAppLockedDialog() throws Exception {
        RREtcetera etcetera = RREtcetera.instance();
        etcetera.SetActivitySpinnerVisible(true, "Loading", 20);
        assertTrue(etcetera.IsActivitySpinnerVisible());
        // Runs the main thread until the spinner reports hidden, so a spinner shown this way hides
        // itself without a call that sets it false.
        GameHost.idleUntil(() -> !etcetera.IsActivitySpinnerVisible());
        assertFalse(etcetera.IsActivitySpinnerVisible());

        String phone = Manifest.permission.READ_PHONE_STATE;
        // The permission is not granted in the test, so the check is false. RequestPermission must
        // pass it to the activity's request, which the shadow records.
        assertFalse(etcetera.CheckApplicationPermission(phone));
        etcetera.RequestPermission(phone, 3);
        assertEquals(phone, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        etcetera.SetLocalizationMap("ok", "OK!");
        assertEquals("OK!", RREtcetera.GetString("ok"));
        // A key absent from the localisation map is not an error: GetString returns the key after
        // the "Missing Key:" prefix.
        assertEquals("Missing Key:cancel", RREtcetera.GetString("cancel"));
        // An absent key reads as false, and the write through GetSharedPreferences() is seen by
        // the next read, so both use the same preferences.
        assertFalse(etcetera.GetSharedPreferencesBoolean("music"));
        RREtcetera.GetSharedPreferences().edit().putBoolean("music", true).commit();
        assertTrue(etcetera.GetSharedPreferencesBoolean("music"));

        int shown = ShadowDialog.getShownDialogs().size();
        etcetera.ShowAppLockedDialog("Locked", "Update", "Go", "https://store.example/lite");
        // The second call adds no dialog: the count grows by one, not two.
        etcetera.ShowAppLockedDialog("Locked", "Update", "Go", "https://store.example/lite");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click queued on the main thread before the started activity and the
        // finishing state are read.
        idle();
        assertEquals("https://store.example/lite", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
