/*
 * Stand-in for Firebase Analytics (its SDK is not served here and its servers can't be reached).
 * It keeps what the app sets and logs, readable by a run, and an app instance id kept for the app.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION,
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED,
    }

    private static FirebaseAnalytics instance;

    private final Context context;
    /**
     * These public fields keep what was set or logged; the real class has no such fields and
     * passes the values on to the Analytics SDK.
     */
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    public boolean analyticsCollectionEnabled = true;
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;
    /** Each logged event as its name and parameters. */
    public final List<Object[]> events = new ArrayList<>();

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new FirebaseAnalytics(context.getApplicationContext());
        return instance;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        consent.putAll(consentSettings);
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        analyticsCollectionEnabled = enabled;
    }

    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new Object[] {name, params});
    }

    public Task<String> getAppInstanceId() {
        String id = context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE).getString("app_instance_id", null);
        if (id == null) {
            // A random UUID without dashes is kept in the app's preferences, while the real SDK
            // generates its own id.
            id = UUID.randomUUID().toString().replace("-", "");
            context.getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE).edit().putString("app_instance_id", id).apply();
        }
        return Tasks.forResult(id);
    }
}
