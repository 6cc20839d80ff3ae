/*
 * Holds the first non-null Context passed in; later setAppContext calls are ignored. getAppContext
 * returns null until one is set.
 */
package in.ralmerio.mohit.hindistories.util;

import android.content.Context;

public class AppContext {
    private static Context appContext;
    private static final Object lock = new Object();

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        synchronized (lock) {
            if(appContext == null) appContext = context;
        }
    }

}
