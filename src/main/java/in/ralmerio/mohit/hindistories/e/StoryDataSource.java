/*
 * Declares the passage storage operations: saving and finding single passages, listing by chapter
 * or bookmark, counting passages and read ones, and full-text search returning scored Story
 * results.
 */
package in.ralmerio.mohit.hindistories.e;

import android.database.sqlite.SQLiteDatabase;

import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.h.Story;

import java.util.ArrayList;
import java.util.List;

public interface StoryDataSource {
    Passage saveStory(Passage story);

    Passage findStory(String identifier);

    ArrayList<Passage> getStoriesByChapter(String chapterName, boolean sortAlphabetically);

    /**
     * Unlike the other operations, this one takes the connection and a close flag from the caller.
     */
    void saveAll(List<Passage> stories, SQLiteDatabase db, boolean closeDb);

    ArrayList<Passage> getBookmarkedStories();

    int getReadCount();

    int getReadCountInChapter(String chapterName);

    List<Story> searchStories(String filter);

    int countStoriesInChapter(String chapterName);

    void saveAllAndRebuildIndex(List<Passage> storyList);
}
