package in.ralmerio.mohit.hindistories.util;

public class AdPolicy {

	/**
	 * Whether we should show ads or not
	 * @return true or false
	 */
	public static boolean isAdAllowed() {
		// The remote switch, the app's ads flag and non-premium status are all required.
		return RemoteConfig.isGamezopEnabled() && AppFlags.areAdsEnabled() && !AppFlags.isPremium();
	}
}
