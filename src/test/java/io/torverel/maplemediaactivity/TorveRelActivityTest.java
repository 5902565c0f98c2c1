/*
 * Runs under Robolectric and checks that the launched activity is a TorveRelActivity set as
 * UnityPlayer's current activity. It then sends two activity results with request code 1:
 * RESULT_OK must send no Unity message, while result code 10001 must send exactly one,
 * RRPlugins.OnGooglePlayUIResult with SignOut.
 */
package io.torverel.maplemediaactivity;

import android.app.Activity;

import com.quavera.skateparty3lite.GameTest;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TorveRelActivityTest extends GameTest {

    @Test
    public void launcherStartsUnityAndForwardsOnlySignOut() {
        assertTrue(activity instanceof TorveRelActivity);
        assertSame(activity, UnityPlayer.currentActivity);

        ((TorveRelActivity) activity).onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(UnityPlayer.messages.isEmpty());
        ((TorveRelActivity) activity).onActivityResult(1, 10001, null);
        assertEquals("[RRPlugins.OnGooglePlayUIResult(SignOut)]", UnityPlayer.messages.toString());
    }
}
