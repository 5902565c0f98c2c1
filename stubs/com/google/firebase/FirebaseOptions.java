/*
 * Stand-in for Firebase (its SDKs are not served here and its servers can't be reached). The app's
 * Firebase project settings.
 */
package com.google.firebase;

public final class FirebaseOptions {

    private final String projectId;
    private final String applicationId;

    /**
     * The real class is built through FirebaseOptions.Builder or fromResource, not through this
     * constructor.
     */
    FirebaseOptions(String projectId, String applicationId) {
        this.projectId = projectId;
        this.applicationId = applicationId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }
}
