package in.ralmerio.mohit.hindistories.ads;

import android.app.Activity;

/**
 * Gives ad and billing code the activity currently on screen, or null when there is none.
 */
public interface ActivityProvider {
    /**
     * May return null, so callers check before using the activity.
     */
    Activity getActivity();
}
