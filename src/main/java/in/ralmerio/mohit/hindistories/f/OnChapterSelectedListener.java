package in.ralmerio.mohit.hindistories.f;

/**
 * chapter is the position the caller uses for the chosen chapter.
 */
public interface OnChapterSelectedListener {
    void onChapterSelected(int chapter);
}
