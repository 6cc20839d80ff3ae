package in.ralmerio.mohit.hindistories.util;

import android.content.Context;
import android.content.Intent;

public class IntentLauncher {

    /**
     * Starts the intent only when some activity resolves it, so a missing handler does not
     * throw. Returns whether it was started.
     */
    public static boolean startActivitySafely(Intent intent, Context context) {
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}
