/*
 * Tests small platform helpers: dp and px conversion, drawable and image tinting, status-bar
 * height, what counts as online, and PendingIntent mutability flags.
 */
package io.torverel.commons.android;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.ImageView;

import com.quavera.skateparty3lite.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MM_UtilsTest extends GameTest {

    @Test
    @Config(qualifiers = "xhdpi")
    public void uiUtilities() {
        // xhdpi has density 2, so 10.9 dp is 21.8 px. That becomes 21, because the fraction is
        // dropped rather than rounded.
        assertEquals(21, MM_UiUtils.dpToPx(activity, 10.9f));
        // The reverse divides by the density: 32 px / 2 = 16 dp.
        assertEquals(16f, MM_UiUtils.dpFromPx(activity, 32f), 0f);

        Drawable white = MM_UiUtils.getColoredDrawable(activity, android.R.drawable.star_on, Color.WHITE);
        // White leaves the drawable without a colour filter.
        assertNull(white.getColorFilter());
        Drawable red = MM_UiUtils.getColoredDrawable(activity, android.R.drawable.star_on, 0x80FF0000);
        // Any other colour is applied as a LightingColorFilter, and its alpha byte, 0x80, becomes
        // the drawable's alpha.
        assertTrue(red.getColorFilter() instanceof LightingColorFilter);
        assertEquals(0x80, red.getAlpha());

        ImageView icon = new ImageView(activity);
        MM_UiUtils.tintImageView(icon, Color.CYAN);
        assertEquals(Color.CYAN, icon.getImageTintList().getDefaultColor());

        AtomicInteger height = new AtomicInteger(-1);
        // The callback is a Kotlin function type, so the Java lambda must return Unit.INSTANCE.
        // With a null second argument, the height matches the framework status_bar_height
        // dimension.
        MM_UiUtils.getStatusBarHeight(activity, null, value -> {
            height.set(value);
            return kotlin.Unit.INSTANCE;
        });
        int framework = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertEquals(framework, height.get());
    }

    @Test
    public void onlyCellularOrWifiCountAsOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities ethernet = ShadowNetworkCapabilities.newInstance();
        shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        // Ethernet alone on the active network does not count as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ethernet);
        assertFalse(MM_ConnectionUtils.INSTANCE.isOnline(activity));
        shadowOf(ethernet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Adding Wi-Fi to the same capabilities makes the device count as online.
        assertTrue(MM_ConnectionUtils.INSTANCE.isOnline(activity));
    }

    @Test
    public void pendingIntentsGetAMutabilityFlag() {
        // By default, FLAG_IMMUTABLE is added to the flags given.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE,
                MM_PendingIntentHelper.appendMutabilityFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        // Passing true asks for FLAG_MUTABLE instead, so 0 becomes FLAG_MUTABLE alone.
        assertEquals(PendingIntent.FLAG_MUTABLE, MM_PendingIntentHelper.appendMutabilityFlag(0, true));
    }
}
