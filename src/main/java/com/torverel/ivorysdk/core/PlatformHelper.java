/*
 * Keeps one process-wide view of the Android app for the core. Initialize stores the application
 * and registers lifecycle callbacks; these then track the running activity and pass every event on
 * to the registered Ivory listeners. The persistence, clipboard and application getters all read
 * the stored application, so Initialize has to run first. The log and legacy consent methods are
 * native and only wrapped here, with the numeric log level turned into LogLevel.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Android platform as the Ivory core and its module helpers see it: the application, the
 * running activity and its lifecycle, the UI thread, persistent data and the core's log.
 */
public enum PlatformHelper {
    /**
     * The single enum constant makes this a process-wide singleton, so every caller shares one
     * application, activity and listener list.
     */
    Instance;

    /**
     * Decoded from the core's log level by position.
     */
    public enum LogLevel {
        None,
        Error,
        Warning,
        All,
    }

    public interface IvoryActivityLifecycleListener {
        void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState);
        void OnActivityStarted(@NonNull Activity activity);
        void OnActivityResumed(@NonNull Activity activity);
        void OnActivityPaused(@NonNull Activity activity);
        void OnActivityStopped(@NonNull Activity activity);
        void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState);
        void OnActivityDestroyed(@NonNull Activity activity);
    }

    private Application _application;
    private Activity _activity;
    private final List<IvoryActivityLifecycleListener> _lifecycleListeners = new ArrayList<>();

    private final Application.ActivityLifecycleCallbacks _lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            _activity = activity;
            // Each dispatch loops over a copy, so a listener that adds another during a callback
            // causes no ConcurrentModificationException; the new listener hears only later events.
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityCreated(activity, savedInstanceState);
        }
        @Override public void onActivityStarted(@NonNull Activity activity) {
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityStarted(activity);
        }
        @Override public void onActivityResumed(@NonNull Activity activity) {
            _activity = activity;
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityResumed(activity);
        }
        @Override public void onActivityPaused(@NonNull Activity activity) {
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityPaused(activity);
        }
        @Override public void onActivityStopped(@NonNull Activity activity) {
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityStopped(activity);
        }
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivitySaveInstanceState(activity, outState);
        }
        @Override public void onActivityDestroyed(@NonNull Activity activity) {
            // Cleared only when the destroyed activity is the tracked one. If A is created, then
            // B, then A is destroyed, B stays the running activity.
            if (_activity == activity)
                _activity = null;
            for (IvoryActivityLifecycleListener listener : new ArrayList<>(_lifecycleListeners)) listener.OnActivityDestroyed(activity);
        }
    };

    /**
     * Handed the game's activity when it is created: from then on the application's activities are
     * followed, and the latest created or resumed one is the running activity.
     */
    public void Initialize(@NonNull Activity activity) {
        // Callbacks are registered once per application. Calling again with an activity of the
        // same application only updates the running activity, so events are never delivered twice.
        if (_application != activity.getApplication()) {
            if (_application != null)
                _application.unregisterActivityLifecycleCallbacks(_lifecycleCallbacks);
            _application = activity.getApplication();
            _application.registerActivityLifecycleCallbacks(_lifecycleCallbacks);
        }
        // Set directly because the callbacks only report events from registration on, and this
        // activity's own creation may already have passed.
        _activity = activity;
    }

    public Application GetApplication() {
        return _application;
    }

    /**
     * The running activity, or null when there is none.
     */
    @Nullable
    public Activity GetActivity() {
        return _activity;
    }

    public void RunOnUiThread(@NonNull Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns. From any other thread
        // it is posted to the end of the main queue and runs later.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void AddIvoryActivityLifecycleListener(@NonNull IvoryActivityLifecycleListener listener) {
        _lifecycleListeners.add(listener);
    }

    // The core's log
    public native void LogNative(@NonNull String message);
    public native void LogErrorNative(@NonNull String message);
    public native void LogWarningNative(@NonNull String message);

    /**
     * Must return 0 to 3, the LogLevel ordinals. For example, 2 gives Warning, and any other value
     * makes GetLogLevel throw ArrayIndexOutOfBoundsException.
     */
    private native int GetLogLevelNative();

    public LogLevel GetLogLevel() {
        return LogLevel.values()[GetLogLevelNative()];
    }

    // GDPR consent as an earlier Ivory version kept it
    public native boolean Legacy_IsGDPRConsentSet();
    public native boolean Legacy_HasGDPRConsent();

    /**
     * The app's default shared preferences, where consent SDKs also keep the IAB keys.
     */
    private SharedPreferences GetPersistentData() {
        // Reads the stored application, so it needs Initialize to have run.
        return PreferenceManager.getDefaultSharedPreferences(_application);
    }

    /**
     * Reading a key stored with another type throws ClassCastException, so each key should keep
     * one of the three types.
     */
    public int GetPersistentData(@NonNull String key, int defaultValue) {
        return GetPersistentData().getInt(key, defaultValue);
    }

    public String GetPersistentData(@NonNull String key, String defaultValue) {
        return GetPersistentData().getString(key, defaultValue);
    }

    public boolean GetPersistentData(@NonNull String key, boolean defaultValue) {
        return GetPersistentData().getBoolean(key, defaultValue);
    }

    public void SetPersistentData(@NonNull String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after already sees the new value.
        GetPersistentData().edit().putInt(key, value).apply();
    }

    public void SetPersistentData(@NonNull String key, String value) {
        GetPersistentData().edit().putString(key, value).apply();
    }

    public void SetPersistentData(@NonNull String key, boolean value) {
        GetPersistentData().edit().putBoolean(key, value).apply();
    }

    public String GetDeviceLanguageCode() {
        // Only the locale's language part, for example en on an en_US device, without the country.
        return Locale.getDefault().getLanguage();
    }

    public void CopyToClipboard(@NonNull String text) {
        ClipboardManager clipboard = (ClipboardManager) _application.getSystemService(Context.CLIPBOARD_SERVICE);
        // Ivory is only the clip's label; the given text is the content copied.
        clipboard.setPrimaryClip(ClipData.newPlainText("Ivory", text));
    }
}
