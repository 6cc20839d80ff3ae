/*
 * Contract for receiving the outcome of a translation request.
 */
package in.ralmerio.mohit.hindistories.helpers.translation;

public interface TranslationCallback {
    void onSuccess(String translation);

    void onFailure(String errorMessage);
}
