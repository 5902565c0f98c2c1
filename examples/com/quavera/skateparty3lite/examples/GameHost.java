/*
 * Starts the app's launcher activity under Robolectric, then drives the main looper so examples
 * can wait on work the app posts. launch must run first, and idleUntil then idles the shared main
 * looper again and again until a condition the caller supplies holds.
 */
package com.quavera.skateparty3lite.examples;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Starts the game as Android does: the manifest's launcher activity, run up to resumed. */
public final class GameHost {

    private GameHost() {
    }

    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line then throws a NullPointerException.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so the returned
        // activity is resumed and attached to a window.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Runs what the app posted to the main thread, until the given condition holds or a minute passes. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only after each pass, so the condition is always tested at least
        // once. If it never holds, the method returns quietly after about 60000 ms instead of
        // throwing, and callers must check the outcome themselves.
        long end = System.currentTimeMillis() + 60000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The short sleep lets background threads finish and post back to the main looper
            // before the next idle pass.
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }
}
