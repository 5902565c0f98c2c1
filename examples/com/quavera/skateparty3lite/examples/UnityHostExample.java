/*
 * Launches the game under Robolectric and calls the native plugin bridge, the system info helpers
 * and the mediation utilities as game scripts would. It prints each result and every message
 * UnityPlayer.messages gained since the last report. Downloads and spinner timers are awaited with
 * GameHost.idleUntil, dialogs are answered by clicking the latest AlertDialog, and permission
 * requests are answered by feeding a result back to the activity. The received index ties each
 * message to the step that caused it, so the steps must run in order.
 */
package com.quavera.skateparty3lite.examples;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.ixsafen.NativePluginBridge;
import com.ixsafen.UnityPlayerNativeActivity;
import com.quavera.adnetworkmediation.RRMediationUtils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import io.torverel.androidplugins.systeminfo.RREtcetera;
import io.torverel.androidplugins.systeminfo.RRPermissionFragment;
import io.torverel.androidplugins.systeminfo.RRSystemStrings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Unity host: launches the game, then calls the plugins as the game's C# scripts do and
 * prints each return value and each message Unity received.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /**
     * Index into UnityPlayer.messages of the next message to print.
     */
    private int received;

    private void report(String call, Object result) {
        report(call + " -> " + result);
    }

    /**
     * Prints the label, then every message Unity got since the previous report. It does not idle
     * the looper, so any posted work must already have run.
     */
    private void report(String call) {
        System.out.println(call);
        while (received < UnityPlayer.messages.size()) {
            System.out.println("    Unity received " + UnityPlayer.messages.get(received++));
        }
    }

    /**
     * Prints the latest dialog's title, message and button label, clicks the button, then idles
     * once: the condition is already true, so idleUntil makes exactly one idle pass.
     */
    private void clickLatestDialog(int button) throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        report("  dialog \"" + shadowOf(dialog).getTitle() + "\": " + shadowOf(dialog).getMessage());
        report("  tap " + dialog.getButton(button).getText());
        dialog.getButton(button).performClick();
        GameHost.idleUntil(() -> true);
    }

    @Test
    public void run() throws Exception {
        System.out.println("== Unity host example");
        Activity game = GameHost.launch();
        report("launched " + game.getClass().getName() + ", UnityPlayer.currentActivity is it", UnityPlayer.currentActivity == game);
        // The settings screen is started for result with request code 9001. receiveResult matches
        // the reply to that request through its intent and delivers result code 10001 the way the
        // system would.
        game.startActivityForResult(new Intent("com.google.android.gms.games.SHOW_SETTINGS"), 9001);
        shadowOf(game).receiveResult(new Intent("com.google.android.gms.games.SHOW_SETTINGS"), 10001, null);
        report("Play Games UI closed with result 10001");

        NativePluginBridge bridge = NativePluginBridge.getInstance();
        File photo = new File(game.getFilesDir(), "camera-roll.jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        // The same path is passed once as a chooser result and once as an album item; null shows
        // the case where no path came back.
        bridge.handlePhotoChooserResult(photo.getPath());
        report("handlePhotoChooserResult(" + photo.getPath() + ")");
        bridge.handlePhotoChooserResult(null);
        report("handlePhotoChooserResult(null)");
        bridge.onAlbumItemChosen(photo.getPath());
        report("onAlbumItemChosen(" + photo.getPath() + ")");

        // Port 0 lets the system choose a free port, which getAddress then supplies for the URL.
        // The handler answers 200 with a fixed body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/avatar.jpg", exchange -> {
            byte[] body = "remote jpeg".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/avatar.jpg";
        // The count taken before the call lets the wait end on the first new message the download
        // produces, since the download does not finish on the main thread.
        int before = UnityPlayer.messages.size();
        bridge.downloadRemoteBitmap(url, new File(game.getCacheDir(), "avatar.jpg"));
        GameHost.idleUntil(() -> UnityPlayer.messages.size() > before);
        // The server stops only after a message has arrived or the minute has passed.
        server.stop(0);
        report("downloadRemoteBitmap(" + url + ")");
        int fetched = UnityPlayer.messages.size();
        bridge.fetchPicassaBitmap(Uri.fromFile(photo), new File(game.getCacheDir(), "picassa.jpg"));
        GameHost.idleUntil(() -> UnityPlayer.messages.size() > fetched);
        report("fetchPicassaBitmap(" + Uri.fromFile(photo) + ")");
        bridge.onVideoRecordingResult(new File(game.getCacheDir(), "clip.mp4").getPath());
        report("onVideoRecordingResult(clip.mp4)");
        bridge.onVideoRecordingResult(null);
        report("onVideoRecordingResult(null)");

        bridge.cancelNotification(12);
        report("cancelNotification(12)");
        // The launch intent carries notificationData. notifyIfForeground is first called while
        // enabled is false, and enabled is then set directly before checkLaunchNotification.
        game.setIntent(new Intent().putExtra("notificationData", "{\"reward\":\"daily\"}"));
        report("notifyIfForeground while notifications are off", bridge.notifyIfForeground("{}"));
        bridge.enabled = true;
        bridge.checkLaunchNotification();
        report("enabled = true; checkLaunchNotification()");
        report("notifyIfForeground({\"reward\":\"weekly\"})", bridge.notifyIfForeground("{\"reward\":\"weekly\"}"));
        // The TextToSpeech callbacks are called directly, with SUCCESS and the utterance id
        // greeting.
        bridge.onInit(TextToSpeech.SUCCESS);
        bridge.onUtteranceCompleted("greeting");
        report("text to speech: onInit(SUCCESS), onUtteranceCompleted(greeting)");

        RREtcetera etcetera = RREtcetera.instance();
        report("getDensityDpi()", etcetera.getDensityDpi());
        report("getScreenLayoutString()", etcetera.getScreenLayoutString());
        report("isLargeDevice() / isTabletDevice()", etcetera.isLargeDevice() + " / " + etcetera.isTabletDevice());
        report("OSSDKVersion() / DeviceModel() / DeviceManufac()",
                etcetera.OSSDKVersion() + " / " + etcetera.DeviceModel() + " / " + etcetera.DeviceManufac());
        report("IsGoogleTV() / IsGoogleTVFeature()", etcetera.IsGoogleTV() + " / " + etcetera.IsGoogleTVFeature());
        report("GetSystemAvailableMemory() MiB / IsLowMemory() / GetMemoryClass()",
                etcetera.GetSystemAvailableMemory() + " / " + etcetera.IsLowMemory() + " / " + etcetera.GetMemoryClass());
        report("GetGLVersion() / GetRenderTargetCount()",
                Integer.toHexString(etcetera.GetGLVersion()) + " / " + etcetera.GetRenderTargetCount());
        report("GetAndroidID()", etcetera.GetAndroidID());
        report("getApplicationName()", RREtcetera.getApplicationName());
        // A second RREtcetera class, the one in com.quavera, is queried to compare its answers
        // with the io.torverel one.
        com.quavera.RREtcetera legacy = com.quavera.RREtcetera.instance();
        report("com.quavera.RREtcetera getScreenLayoutString() / GetMemoryClass()",
                legacy.getScreenLayoutString() + " / " + legacy.GetMemoryClass());

        // The spinner is asked to show for 50 ms. The wait then idles until it reports hidden, or
        // gives up after a minute.
        etcetera.SetActivitySpinnerVisible(true, "Loading...", 50);
        report("SetActivitySpinnerVisible(true, Loading..., 50) then IsActivitySpinnerVisible()", etcetera.IsActivitySpinnerVisible());
        GameHost.idleUntil(() -> !etcetera.IsActivitySpinnerVisible());
        report("after 50 ms IsActivitySpinnerVisible()", etcetera.IsActivitySpinnerVisible());

        String location = Manifest.permission.ACCESS_COARSE_LOCATION;
        report("CheckApplicationPermission(ACCESS_COARSE_LOCATION)", etcetera.CheckApplicationPermission(location));
        report("ShouldShowPermissionDialog(ACCESS_COARSE_LOCATION)", etcetera.ShouldShowPermissionDialog(location));
        etcetera.RequestPermission(location, 42);
        // The request is read back as the last permission request Robolectric recorded for the
        // activity.
        report("RequestPermission(ACCESS_COARSE_LOCATION, 42): Android was asked for",
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);

        etcetera.SetLocalizationMap("menu_play", "Play");
        report("GetString(menu_play)", RREtcetera.GetString("menu_play"));
        // menu_quit has no mapping, so this shows what GetString returns for a missing key.
        report("GetString(menu_quit)", RREtcetera.GetString("menu_quit"));
        // commit writes synchronously, so the read on the next line sees tutorial_done.
        RREtcetera.GetSharedPreferences().edit().putBoolean("tutorial_done", true).commit();
        report("GetSharedPreferencesBoolean(tutorial_done)", etcetera.GetSharedPreferencesBoolean("tutorial_done"));

        etcetera.ShowConsentDialog();
        report("ShowConsentDialog(); CheckConsentGranted()", etcetera.CheckConsentGranted());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        report("CheckConsentGranted()", etcetera.CheckConsentGranted());

        report("RRSystemStrings.GetKey(permission_button_settings)", RRSystemStrings.GetKey("permission_button_settings"));
        // The quotes make an empty result visible in the output.
        report("RRSystemStrings.GetKey(no_such_key)", "\"" + RRSystemStrings.GetKey("no_such_key") + "\"");
        report("RRMediationUtils.pixelToDp(10)", RRMediationUtils.pixelToDp(game, 10));
        // Called twice to show whether the generated value stays the same across calls.
        report("RRMediationUtils.getAutoGenerated() twice",
                RRMediationUtils.getAutoGenerated(game) + " / " + RRMediationUtils.getAutoGenerated(game));
        report("RRMediationUtils.generateSHA1ForString(skate)", RRMediationUtils.generateSHA1ForString("skate"));

        // The fragment is looked up in the framework FragmentManager under the tag the activity
        // class exposes.
        RRPermissionFragment permissions = (RRPermissionFragment) game.getFragmentManager()
                .findFragmentByTag(UnityPlayerNativeActivity.PERMISSION_FRAGMENT_TAG);
        permissions.OnUnityReady();
        report("RRPermissionFragment.OnUnityReady()");
        // There are two rounds. Each one taps a dialog's positive button and then answers the
        // system request the tap led to: granted the first time, denied the second.
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(game, android.content.pm.PackageManager.PERMISSION_GRANTED);
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        answerPermissionRequest(game, android.content.pm.PackageManager.PERMISSION_DENIED);
        // The flag is read from shared preferences, with false when it was never stored.
        report("phone state refusal stored", RREtcetera.GetSharedPreferences().getBoolean("CHECKED_READ_PHONE_STATE", false));

        etcetera.ShowAppLockedDialog("Update required", "This version is no longer supported.", "UPDATE",
                "https://play.google.com/store/apps/details?id=" + game.getPackageName());
        report("ShowAppLockedDialog(...)");
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        // The opened URL is the next started activity's data, and isFinishing shows whether the
        // button closed the game.
        report("opened " + shadowOf(game).getNextStartedActivity().getDataString() + ", game finishing", game.isFinishing());
    }

    /** Android answers the permission request the flow made, as the system's permission screen would. */
    private void answerPermissionRequest(Activity game, int result) {
        // Android sends requestPermissions as a started-for-result intent that lists the
        // permission names under this extra.
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
        String permission = request.getStringArrayExtra(names)[0];
        // 0 is PackageManager.PERMISSION_GRANTED; any other value prints as denied.
        report("  Android asked for " + permission + ", answered " + (result == 0 ? "granted" : "denied"));
        // The reply repeats the requested names with one result each, and receiveResult delivers
        // it to the request that the intent matches.
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
    }
}
