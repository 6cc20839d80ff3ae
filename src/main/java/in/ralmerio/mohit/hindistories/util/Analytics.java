package in.ralmerio.mohit.hindistories.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs screens, content selections and user properties to Firebase Analytics. init must run
 * first, which the application does at start.
 */
public class Analytics {
    private static FirebaseAnalytics firebaseAnalytics;

    public static void init(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static void logScreen(Activity activity, String screenName) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null);
    }

    /**
     * Logs a select content event named by the given text.
     */
    public static void logSelectContent(String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void logUserProperty(String name, String value) {
        firebaseAnalytics.setUserProperty(name, value);
    }
}
