/*
 * Stand-in for Firebase Crashlytics (its SDK is not served here and its servers can't be reached).
 * It keeps what would go into crash reports, readable by a run.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private final FirebaseApp app;
    public boolean collectionEnabled = true;
    public final Map<String, Object> customKeys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> recordedExceptions = new ArrayList<>();

    private FirebaseCrashlytics(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance())
            instance = new FirebaseCrashlytics(FirebaseApp.getInstance());
        return instance;
    }

    /**
     * Here the flag is only a field, lost with the instance, unlike Firebase, which persists the
     * setting across launches of the app.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        customKeys.putAll(keysAndValues.keysAndValues);
    }

    public void log(String message) {
        logs.add(message);
    }

    /**
     * A null throwable is added to the list here, unlike Firebase, which logs a warning and
     * ignores it.
     */
    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }
}
