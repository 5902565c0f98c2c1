/*
 * Stand-in for Firebase (its SDKs are not served here and its servers can't be reached). The
 * running application's Firebase instance, with the app's google-services values.
 */
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;
    private final FirebaseOptions options;

    private FirebaseApp(Context context, FirebaseOptions options) {
        this.context = context;
        this.options = options;
    }


    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    /** Reads the project and application ids from the app's string resources project_id and google_app_id. */
    public static synchronized FirebaseApp getInstance() {
        // This never throws: an instance is built from the string resources, while the real
        // getInstance throws IllegalStateException when the default app was never initialized.
        Context app = ActivityThread.currentApplication();
        if (instance == null || instance.context != app)
            instance = new FirebaseApp(app, new FirebaseOptions(string(app, "project_id"), string(app, "google_app_id")));
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
