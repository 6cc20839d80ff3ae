package in.ralmerio.mohit.hindistories.f;

/**
 * Called once the loading service has handled a chapter; chapter is its index in the chapter
 * titles, or -1 when none was given.
 */
public interface OnChapterSelectedListener {
    void onChapterSelected(int chapter);
}
