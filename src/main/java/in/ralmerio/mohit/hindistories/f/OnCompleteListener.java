/*
 * Callback with one no-argument method, onComplete, that signals completion.
 */
package in.ralmerio.mohit.hindistories.f;

public interface OnCompleteListener {
    void onComplete();
}
