/*
 * Opens a URL in an AndroidX Custom Tab with the default share menu item and a toolbar in the
 * app's colorPrimary color. It uses the given context both to read that color and to launch the
 * tab.
 */
package in.ralmerio.mohit.hindistories.util;

import android.content.Context;
import android.net.Uri;

import in.ralmerio.mohit.bhagwadgita.english.R;

public class BrowserLauncher {

	public static void openCustomTab(String url, Context context) {
		Uri uri = Uri.parse(url);
		androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();

		// to set color for address bar
		int color = context.getResources().getColor(R.color.colorPrimary);
		builder.addDefaultShareMenuItem();
		builder.setToolbarColor(color);

		androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
		customTabsIntent.launchUrl(context, uri);
	}

}
