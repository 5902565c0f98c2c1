/*
 * Robolectric tests of the bridge, each checked by the entries it leaves in UnityPlayer.messages,
 * whose toString lists them in order as [a, b]. Photo, album and download results are checked
 * against one cached image path. Notification cancelling is checked against the shadow alarm and
 * notification managers. Launch, foreground and alarm notifications are checked against the
 * bridge's enabled flag. Asynchronous results are awaited with GameHost.idleUntil before
 * asserting.
 */
package com.ixsafen;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.speech.tts.TextToSpeech;

import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativePluginBridgeTest extends GameTest {

    private NativePluginBridge bridge;
    private String cached;

    @Before
    public void setUp() {
        bridge = NativePluginBridge.getInstance();
        // Every successful photo or album choice in these tests is reported with this one cache
        // path, so a later copy overwrites an earlier one.
        cached = activity.getCacheDir().getAbsolutePath() + "/image.jpg";
    }

    private File file(String name, String text) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String message(String name, String value) {
        // Builds an entry as the bridge records it: the method name with the value in parentheses.
        // Cancelled results carry an empty value.
        return "EtceteraAndroidManager." + name + "(" + value + ")";
    }

    @Test
    public void chosenPhotoAndAlbumItemAreCopiedIntoTheCache() throws Exception {
        File photo = file("photo.jpg", "first photo");
        bridge.handlePhotoChooserResult(photo.getPath());
        File album = file("album.jpg", "album");
        bridge.onAlbumItemChosen(album.getPath());

        // Both results name the same cached path. Without truncation, the 5 bytes of album written
        // over the 11 of first photo would read album photo.
        assertEquals("[" + message("photoChooserSucceeded", cached) + ", " + message("albumChooserSucceeded", cached) + "]",
                UnityPlayer.messages.toString());
        // the copy replaces the longer earlier one whole
        assertEquals("album", new String(Files.readAllBytes(new File(cached).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void missingOrUncopyableChoicesAreReportedCancelled() {
        // A null path and a path that can't be copied both give a cancelled entry with an empty
        // value, one per call, in call order.
        bridge.handlePhotoChooserResult(null);
        bridge.handlePhotoChooserResult("/no/such/photo.jpg");
        bridge.onAlbumItemChosen(null);
        bridge.onAlbumItemChosen("/no/such/album.jpg");

        assertEquals("[" + message("photoChooserCancelled", "") + ", " + message("photoChooserCancelled", "")
                + ", " + message("albumChooserCancelled", "") + ", " + message("albumChooserCancelled", "") + "]",
                UnityPlayer.messages.toString());
    }

    @Test
    public void downloadedAndFetchedBitmapsReachTheAlbum() throws Exception {
        File remote = file("remote.jpg", "remote bytes");
        bridge.downloadRemoteBitmap(remote.toURI().toURL().toString(), new File(activity.getCacheDir(), "download.jpg"));
        // The download completes asynchronously, so the test idles until its entry arrives instead
        // of asserting at once.
        GameHost.idleUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("[" + message("albumChooserSucceeded", cached) + "]", UnityPlayer.messages.toString());
        assertArrayEquals(Files.readAllBytes(remote.toPath()), Files.readAllBytes(new File(cached).toPath()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the PNG bytes for this content Uri, so the fetch
        // reads a real 4x4 image.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(png.toByteArray()));
        // Cleared between stages so each assertion sees only that stage's entry.
        UnityPlayer.messages.clear();
        bridge.fetchPicassaBitmap(content, new File(activity.getCacheDir(), "fetched.jpg"));
        GameHost.idleUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("[" + message("albumChooserSucceeded", cached) + "]", UnityPlayer.messages.toString());
        assertFalse("the fetched file is closed", isOpen(new File(activity.getCacheDir(), "fetched.jpg")));

        UnityPlayer.messages.clear();
        // A file URL to a missing file makes the download fail, which must be reported as an album
        // cancel.
        bridge.downloadRemoteBitmap("file:/no/such/remote.jpg", new File(activity.getCacheDir(), "none.jpg"));
        GameHost.idleUntil(() -> !UnityPlayer.messages.isEmpty());
        assertEquals("[" + message("albumChooserCancelled", "") + "]", UnityPlayer.messages.toString());
    }

    /** Whether this process holds the file open, as the kernel lists its descriptors. */
    private static boolean isOpen(File file) throws Exception {
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    // Descriptor links point at resolved paths, so they are matched against the
                    // canonical path rather than the path as given.
                    if (Files.readSymbolicLink(descriptor).toString().equals(file.getCanonicalPath())) {
                        return true;
                    }
                } catch (java.io.IOException closedMeanwhile) {
                    // the descriptor was closed while the list was read
                }
            }
        }
        return false;
    }

    @Test
    public void fallbackActivityServesWhenUnityHasNone() throws Exception {
        // With no current activity on UnityPlayer, the result must still be delivered through the
        // fallback activity set on UnityMessenger.
        UnityPlayer.currentActivity = null;
        UnityMessenger.fallbackActivity = activity;
        bridge.handlePhotoChooserResult(file("photo.jpg", "photo").getPath());
        assertEquals("[" + message("photoChooserSucceeded", cached) + "]", UnityPlayer.messages.toString());
    }

    @Test
    public void videoRecordingResultOrCancel() {
        bridge.onVideoRecordingResult("/sdcard/clip.mp4");
        bridge.onVideoRecordingResult(null);
        assertEquals("[" + message("videoRecordingSucceeded", "/sdcard/clip.mp4") + ", "
                + message("videoRecordingCancelled", "") + "]", UnityPlayer.messages.toString());
    }

    @Test
    public void cancelNotificationRemovesAlarmAndShownNotification() {
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // Request code 5 and the receiver class make up the PendingIntent that
        // cancelNotification(5) has to match. The one-minute delay keeps the alarm pending when it
        // is cancelled.
        PendingIntent alarm = PendingIntent.getBroadcast(activity, 5, new Intent(activity, AlarmManagerReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, alarm);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification uses the same id 5, so one call has to remove both the alarm and the
        // shown notification.
        notifications.notify(5, new Notification());

        bridge.cancelNotification(5);

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void notificationsReachUnityOnlyWhenEnabled() {
        activity.setIntent(new Intent().putExtra("notificationData", "{\"id\":3}"));
        bridge.checkLaunchNotification();
        // While enabled is false, the launch and foreground notifications are dropped and
        // notifyIfForeground returns false.
        assertFalse(bridge.notifyIfForeground("ignored"));
        assertTrue(UnityPlayer.messages.isEmpty());

        bridge.enabled = true;
        // The second check still finds the launch data in the intent, so a check made while
        // disabled does not use it up.
        bridge.checkLaunchNotification();
        assertTrue(bridge.notifyIfForeground("{\"id\":4}"));
        // An alarm broadcast reaching the receiver forwards its notificationData too, after the
        // two entries from the bridge.
        new AlarmManagerReceiver().onReceive(activity, new Intent().putExtra("notificationData", "{\"id\":5}"));
        assertEquals("[" + message("notificationReceived", "{\"id\":3}") + ", " + message("notificationReceived", "{\"id\":4}")
                + ", " + message("notificationReceived", "{\"id\":5}") + "]", UnityPlayer.messages.toString());
    }

    @Test
    public void textToSpeechCallbacks() {
        bridge.onInit(TextToSpeech.SUCCESS);
        bridge.onInit(TextToSpeech.ERROR);
        bridge.onUtteranceCompleted("line-1");
        // Initialization results map to 1 for SUCCESS and 0 for ERROR, and the utterance id is
        // passed through unchanged.
        assertEquals("[" + message("ttsInitialized", "1") + ", " + message("ttsInitialized", "0") + ", "
                + message("ttsUtteranceCompleted", "line-1") + "]", UnityPlayer.messages.toString());
    }
}
