/*
 * Checks the hourly interstitial cap. Displays are counted in the rolling hour before the given
 * time, the limit applies only after setUp, and recorded displays carry over to a new instance.
 */
package io.torverel.commons.android;

import com.quavera.skateparty3lite.GameTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MM_HourlyInterstitialCapTest extends GameTest {

    private static final long HOUR = 3_600_000L;

    @Test
    public void capCountsTheInterstitialsOfTheLastHour() throws Exception {
        long now = 10 * HOUR;
        MM_HourlyInterstitialCap cap = MM_HourlyInterstitialCap.getInstance(activity);
        cap.onInterstitialDisplayed(now - HOUR);
        cap.onInterstitialDisplayed(now - 10);
        assertTrue("no cap before setUp", cap.canDisplayInterstitial(now));

        cap.setUp(2);
        // With limit 2, the display at exactly now - HOUR falls outside the window. Only now - 10
        // counts, so one more is allowed.
        assertTrue("one shown exactly an hour ago no longer counts", cap.canDisplayInterstitial(now));
        cap.onInterstitialDisplayed(now - 5);
        // now - 10 and now - 5 make two displays in the hour, which reaches the limit.
        assertFalse(cap.canDisplayInterstitial(now));
        assertTrue(cap.canDisplayInterstitial(now + HOUR));

        // Clearing the static singleton makes getInstance build a fresh object, which must reload
        // the stored displays.
        setStatic(MM_HourlyInterstitialCap.class.getName(), "instance", null);
        MM_HourlyInterstitialCap restarted = MM_HourlyInterstitialCap.getInstance(activity);
        restarted.setUp(2);
        assertFalse("the shown ones are stored", restarted.canDisplayInterstitial(now));
    }
}
