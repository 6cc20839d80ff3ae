package in.ralmerio.mohit.hindistories.util;

import android.content.Context;
import android.net.Uri;

import in.ralmerio.mohit.bhagwadgita.english.R;

public class BrowserLauncher {

	/**
	 * Opens url in a Custom Tab whose toolbar uses colorPrimary.
	 */
	public static void openCustomTab(String url, Context context) {
		Uri uri = Uri.parse(url);
		b.c.b.d_2.a_2 builder = new b.c.b.d_2.a_2();

		// to set color for address bar
		int color = context.getResources().getColor(R.color.colorPrimary);
		builder.b();
		builder.e(color);

		b.c.b.d_2 customTabsIntent = builder.a();
		customTabsIntent.a(context, uri);
	}

}
