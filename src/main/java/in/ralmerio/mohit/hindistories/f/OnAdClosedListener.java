/*
 * AdManager calls this after an interstitial it showed is dismissed.
 */
package in.ralmerio.mohit.hindistories.f;

public interface OnAdClosedListener {
    void onAdClosed();
}
