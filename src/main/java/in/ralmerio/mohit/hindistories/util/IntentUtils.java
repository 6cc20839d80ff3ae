package in.ralmerio.mohit.hindistories.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtils {

    public static void openUrl(Context context, String url) {
        IntentLauncher.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), context);
    }

    /**
     * Opens the app's page in the Play Store app, or on the web when no store app handles it.
     */
    public static void openPlayStore(Context context, String playStoreId) {
        if (!IntentLauncher.startActivitySafely(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playStoreId)), context)) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + playStoreId);
        }
    }
}
