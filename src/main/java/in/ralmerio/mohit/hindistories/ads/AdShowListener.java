/*
 * Callbacks announcing that a full-screen ad is about to appear and that it has closed.
 */
package in.ralmerio.mohit.hindistories.ads;

public interface AdShowListener {
    void  onAdWillShow();

    void onAdClosed();
}
