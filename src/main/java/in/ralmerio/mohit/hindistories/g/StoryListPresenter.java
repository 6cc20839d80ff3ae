/*
 * Searches stories through SqliteStoryDataSource on a background thread, keeps the latest result
 * list, and gives the screen labels of the form "title / chapter". Each request takes a number
 * from latestRequest, and a finished load is published only if its number is still the newest;
 * that check is made under the presenter's lock. buildStoryBundle turns a tapped position into the
 * chapter's story titles and ids plus chapter and story indexes, so a load must have published
 * first.
 */
package in.ralmerio.mohit.hindistories.g;

import android.os.Bundle;

import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.e.StoryDataSource;
import in.ralmerio.mohit.hindistories.f.OnStoriesLoadedListener;
import in.ralmerio.mohit.hindistories.h.Story;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class StoryListPresenter {

    private final StoryDataSource repository;
    /**
     * Held weakly so a finished load does not keep a closed screen alive. When the screen is
     * cleared, the callback is skipped.
     */
    private final WeakReference<OnStoriesLoadedListener> viewRef;

    /**
     * Null until the first load publishes. It is volatile because load threads write it and other
     * calls read it.
     */
    private volatile List<Story> stories;
    private final AtomicInteger latestRequest = new AtomicInteger();

    public StoryListPresenter(OnStoriesLoadedListener screen) {
        repository = SqliteStoryDataSource.getInstance();
        viewRef = new WeakReference<>(screen);
    }

    /**
     * Each call starts a new thread, and the listener runs on that thread, not the main thread.
     * When calls overlap, only the latest call's results set stories and reach the listener.
     */
    public void requestStories(final String query) {
        final int request = latestRequest.incrementAndGet();
        Thread thread = new Thread(() -> loadStories(query, request));
        thread.start();
    }

    private List<String> toDisplayLabels(List<Story> toDisplay) {
        List<String> storyMetas = new ArrayList<>();
        if (toDisplay == null) {
            return storyMetas;
        }

        for (Story story: toDisplay) {
            storyMetas.add(story.getTitle() + " / "+story.getChapter());
        }

        return storyMetas;
    }

    private void loadStories(String query, int request) {
        List<Story> found = repository.searchStories(query);
        synchronized (this) {
            // A newer requestStories call has raised the counter, so these results are dropped.
            if (request != latestRequest.get()) {
                return;
            }
            stories = found;
            List<String> display = toDisplayLabels(stories);
            OnStoriesLoadedListener view = viewRef.get();
            if (view != null) {
                view.onStoriesLoaded(display, query);
            }
        }
    }

    public Bundle buildStoryBundle(int position) {
        Bundle extra = new Bundle();

        // position must be non-negative. Null is returned while no list is loaded or when the
        // position is past its end.
        if (stories == null || stories.size() <= position) {
            return null;
        }

        Story currentStory = stories.get(position);
        String currentChapter = currentStory.getChapter();
        ArrayList<String> storyTitles = ChapterIndex.getStoryTitles(currentChapter);
        extra.putStringArrayList("stories", storyTitles);
        // Titles and ids come from two separate queries. They pair up by index only while both
        // queries return the same rows in the same order.
        extra.putStringArrayList("storyIds", ChapterIndex.getStoryIds(currentChapter));
        int currentChapterIndex = ChapterIndex.getChapterTitles().indexOf(currentChapter);
        extra.putInt("chapter", currentChapterIndex);
        // The story title is looked up in the chapter's story titles; this gives -1 when it is
        // not found there.
        int currentStoryIndex = storyTitles.indexOf(currentStory.getTitle());
        extra.putInt("position", currentStoryIndex);

        return extra;
    }

    public List<String> searchChapters(String query) {
        return ChapterIndex.searchChapterTitles(query);
    }

}
