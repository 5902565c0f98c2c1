/*
 * Stand-in for Firebase Cloud Messaging (its SDK is not served here and its servers can't be
 * reached). The registration token is made once and kept for the app; topics and auto-init are
 * kept, readable by a run.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final FirebaseApp app;
    public boolean autoInitEnabled = true;
    public final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null || instance.app != FirebaseApp.getInstance())
            instance = new FirebaseMessaging(FirebaseApp.getInstance());
        return instance;
    }

    /**
     * Completes at once with 32 hex characters made here and kept in shared preferences, unlike
     * Firebase, which gets the token from its servers and can fail.
     */
    public Task<String> getToken() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("firebase_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("fcm_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("fcm_token", token).apply();
        }
        return Tasks.forResult(token);
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
