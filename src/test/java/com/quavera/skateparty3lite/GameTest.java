/*
 * Gives every Robolectric test of the game a newly launched activity. Before the launch, startGame
 * uses reflection to put back the static state the plugins keep, and JUnit runs it before each
 * test. The reflection helpers read or write a field by name and are also used by subclasses.
 */
package com.quavera.skateparty3lite;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.quavera.skateparty3lite.examples.GameHost;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.nativecore.IvoryCore;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game for each test. The plugins keep their singletons in static fields, which outlive a
 * Robolectric test, so they are put back to their first state here.
 */
public abstract class GameTest {

    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        setStatic("com.ixsafen.UnityMessenger", "instance", null);
        setStatic("com.ixsafen.UnityMessenger", "fallbackActivity", null);
        // Both classes are reset the same way, so each must declare all four fields; otherwise
        // getDeclaredField throws NoSuchFieldException and every test fails in setup.
        for (String etcetera : new String[] {"com.quavera.RREtcetera", "io.torverel.androidplugins.systeminfo.RREtcetera"}) {
            setStatic(etcetera, "_instance", null);
            setStatic(etcetera, "_activityDialog", null);
            setStatic(etcetera, "prefs", null);
            ((Map<?, ?>) getStatic(etcetera, "m_localizationMap")).clear();
        }
        setStatic("io.torverel.androidplugins.systeminfo.RRPermissionFragment", "m_state",
                io.torverel.androidplugins.systeminfo.RRPermissionFragment.eState.None);
        setStatic("io.torverel.commons.android.MM_HourlyInterstitialCap", "instance", null);
        setStatic("io.torverel.commons.android.logs.LogsHandler", "sharedInstance", null);
        // FileProvider keeps the paths of the first app's files directory
        ((Map<?, ?>) getStatic("androidx.core.content.FileProvider", "sCache")).clear();
        ((List<?>) getField(PlatformHelper.Instance, "_lifecycleListeners")).clear();
        ((Map<?, ?>) getField(Ivory_Java.Instance.Events, "_systemEventListeners")).clear();
        // The call recorders are emptied so that the call lists a test asserts hold only what that
        // test caused.
        IvoryCore.reset();
        StandInPlayStore.reset();
        UnityPlayer.messages.clear();
        // Launching comes last, after every reset, so the new activity builds its singletons again
        // instead of reusing the previous test's.
        activity = GameHost.launch();
    }

    /** Runs what is queued on the main thread, such as a dialog button's click. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getField(Object target, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields that this class itself declares,
        // not inherited ones.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    protected static Object getStatic(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // A null target reads the static field.
        return field.get(null);
    }

    protected static void setStatic(String className, String name, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        // Passing null as the value clears a static reference such as a singleton.
        field.set(null, value);
    }
}
