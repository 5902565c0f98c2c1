/*
 * Checks the device-info and UI helper singleton against Robolectric's shadowed system services:
 * each test first puts memory, GL, feature, permission or preference state on the shadows, then
 * reads it back through RREtcetera.instance(). Dialog tests click the shown AlertDialog's buttons
 * and idle so the click handlers have run before their effects are asserted.
 */
package io.torverel.androidplugins.systeminfo;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.provider.Settings;

import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RREtceteraTest extends GameTest {

    /**
     * The xlarge-hdpi qualifier gives a density of 240 dpi and the XLARGE layout, which the helper
     * counts as both large and tablet.
     */
    @Test
    @Config(qualifiers = "xlarge-hdpi")
    public void deviceInfo() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1610612736 bytes divided by 1048576 is 1536, the megabyte figure
        // GetSystemAvailableMemory is expected to return.
        memory.availMem = 1610612736L;
        memory.lowMemory = true;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(memory);
        shadowOf(activityManager).setMemoryClass(192);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(gl);
        shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.touchscreen", true);
        // Only the feature flag is set, so IsGoogleTVFeature is true while IsGoogleTV stays false;
        // the two checks read different sources.
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.tv", true);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        RREtcetera etcetera = RREtcetera.instance();
        assertEquals(240, etcetera.getDensityDpi());
        assertEquals("SCREENLAYOUT_SIZE_XLARGE", etcetera.getScreenLayoutString());
        assertTrue(etcetera.isLargeDevice());
        assertTrue(etcetera.isTabletDevice());
        assertEquals(Build.VERSION.SDK_INT, etcetera.OSSDKVersion());
        assertEquals(Build.MODEL, etcetera.DeviceModel());
        assertEquals(Build.MANUFACTURER, etcetera.DeviceManufac());
        assertFalse(etcetera.IsGoogleTV());
        assertTrue(etcetera.IsGoogleTVFeature());
        assertEquals(1536, etcetera.GetSystemAvailableMemory());
        assertTrue(etcetera.IsLowMemory());
        assertEquals(192, etcetera.GetMemoryClass());
        assertEquals(0x20000, etcetera.GetGLVersion());
        assertEquals(1, etcetera.GetRenderTargetCount());
        assertEquals("a1b2c3", etcetera.GetAndroidID());
        assertEquals("Skate Party 3 Lite", RREtcetera.getApplicationName());
    }

    /**
     * At xxhdpi the same xlarge screen is still large but not a tablet, so the tablet check
     * depends on density as well as on size.
     */
    @Test
    @Config(qualifiers = "xlarge-xxhdpi")
    public void xlargeScreenAtOtherDensityIsNoTablet() {
        assertTrue(RREtcetera.instance().isLargeDevice());
        assertFalse(RREtcetera.instance().isTabletDevice());
    }

    @Test
    public void spinnerShowsHidesAndAutoCloses() throws Exception {
        RREtcetera etcetera = RREtcetera.instance();
        // With a delay of 0 the spinner goes away only through the explicit hide below; with 20 it
        // closes by itself, and idleUntil runs the looper until it does.
        etcetera.SetActivitySpinnerVisible(true, "Loading", 0);
        assertTrue(etcetera.IsActivitySpinnerVisible());
        etcetera.SetActivitySpinnerVisible(false, "", 0);
        assertFalse(etcetera.IsActivitySpinnerVisible());

        etcetera.SetActivitySpinnerVisible(true, "Saving", 20);
        assertTrue(etcetera.IsActivitySpinnerVisible());
        GameHost.idleUntil(() -> !etcetera.IsActivitySpinnerVisible());
        assertFalse(etcetera.IsActivitySpinnerVisible());
    }

    @Test
    public void permissionsAreCheckedAndRequestedOnlyWhenMissing() {
        RREtcetera etcetera = RREtcetera.instance();
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // At first the permission is neither granted nor flagged for a rationale; once the shadow
        // package manager asks for a rationale, ShouldShowPermissionDialog follows it.
        assertFalse(etcetera.CheckApplicationPermission(storage));
        assertFalse(etcetera.ShouldShowPermissionDialog(storage));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        assertTrue(etcetera.ShouldShowPermissionDialog(storage));

        // A missing permission is requested with the caller's request code.
        etcetera.RequestPermission(storage, 7);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(storage, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(storage);
        assertTrue(etcetera.CheckApplicationPermission(storage));
        // Once the permission is granted, RequestPermission sends nothing, so the last request
        // still carries code 7 and not 8.
        etcetera.RequestPermission(storage, 8);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void localisationMapAndPreferences() {
        RREtcetera etcetera = RREtcetera.instance();
        // A missing key comes back as "Missing Key:" followed by the key.
        etcetera.SetLocalizationMap("title", "Skate!");
        assertEquals("Skate!", RREtcetera.GetString("title"));
        assertEquals("Missing Key:subtitle", RREtcetera.GetString("subtitle"));

        activity.getSharedPreferences(activity.getPackageName(), 0).edit().putBoolean("music", true).commit();
        // The boolean reads false until GetSharedPreferences has opened the preferences named
        // after the package; after that the stored value is seen, and an absent key reads false.
        assertFalse("nothing is read before the preferences are opened", etcetera.GetSharedPreferencesBoolean("music"));
        assertTrue(RREtcetera.GetSharedPreferences().getBoolean("music", false));
        assertTrue(etcetera.GetSharedPreferencesBoolean("music"));
        assertFalse(etcetera.GetSharedPreferencesBoolean("sound"));
    }

    @Test
    public void appLockedDialogShowsOnceAndItsButtonOpensTheUrlAndCloses() {
        RREtcetera etcetera = RREtcetera.instance();
        // A second call while the first dialog is showing opens nothing new.
        etcetera.ShowAppLockedDialog("Locked", "Please update", "Update", "https://store.example/app");
        etcetera.ShowAppLockedDialog("Locked", "Please update", "Update", "https://store.example/app");
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update", shadowOf(dialog).getMessage().toString());
        // The positive button opens the given URL with ACTION_VIEW and finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://store.example/app", opened.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void consentDialogShowsOnceAndAcceptGrants() {
        RREtcetera etcetera = RREtcetera.instance();
        // Same once-only rule; consent reads 0 until Accept is clicked and 1 after.
        etcetera.ShowConsentDialog();
        etcetera.ShowConsentDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Important", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("By choosing Accept, I agree with the Terms of Service"));
        assertEquals(0, etcetera.CheckConsentGranted());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, etcetera.CheckConsentGranted());
    }
}
