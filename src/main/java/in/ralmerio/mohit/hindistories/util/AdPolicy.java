package in.ralmerio.mohit.hindistories.util;

public class AdPolicy {

	/**
	 * Whether we should show ads or not
	 * @return true or false
	 */
	public static boolean isAdAllowed() {
		// Both the remote switch and non-premium status are required.
		return RemoteConfig.isGamezopEnabled() && !AppFlags.isPremium();
	}
}
