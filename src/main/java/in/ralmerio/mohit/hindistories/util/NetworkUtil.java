/*
 * Reports whether the active network is connected or connecting, using the stored application
 * context. Returns false when there is no active network.
 */
package in.ralmerio.mohit.hindistories.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}
}
