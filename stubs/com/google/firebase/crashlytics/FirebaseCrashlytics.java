// Stand-in for Firebase Crashlytics: recordException logs the exception and keeps it, for tests
// to read through FirebaseCrashlytics.getRecordedExceptions().
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        Log.e("FirebaseCrashlytics", "non-fatal exception recorded", throwable);
        recorded.add(throwable);
    }

    /** Test hook: the exceptions recorded so far, oldest first. */
    public static synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(INSTANCE.recorded);
    }
}
