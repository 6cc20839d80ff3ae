package in.ralmerio.mohit.hindistories.f;

/**
 * Receives the id of the story the user picked.
 */
public interface OnStorySelectedListener {
    void onStorySelected(String storyId);
}
