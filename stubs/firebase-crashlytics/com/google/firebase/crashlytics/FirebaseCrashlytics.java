/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), the crash
 * reporting service. The served library only works with the Firebase project configuration
 * (google-services values) that the build of the app carries and this project has not: its
 * getInstance() throws "Default FirebaseApp is not initialized" and the Application could not
 * start. Crash reports are not sent anywhere; the app's own crash handler still runs.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }
}
