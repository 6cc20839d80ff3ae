package in.ralmerio.mohit.hindistories.f;

/**
 * Receives the word the user tapped in the story text.
 */
public interface OnStorySelectedListener {
    void onStorySelected(String word);
}
