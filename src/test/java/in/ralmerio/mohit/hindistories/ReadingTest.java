package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.StoryFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryListFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryListFragment2;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ChapterPagerAdapter;
import in.ralmerio.mohit.hindistories.adapters.StoryPagerAdapter;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.services.QueuedWork;
import in.ralmerio.mohit.hindistories.services.StoryLoadingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    /**
     * A story id is the chapter title, an underscore, then the story title; the Patience ids below
     * have the same shape.
     */
    private static final String FIRST_STORY = "Chapter 1 - Kindness_The Lantern at the Bend";

    /** The page fragment of the given class whose "chapter" argument is chapter, anywhere under the activity. */
    static <T extends Fragment> T page(MainActivity activity, Class<T> type, int chapter) {
        // Breadth-first walk: each fragment's children are appended to the list being scanned, so
        // pages nested inside pagers are reached too. The index loop matters because a for-each
        // loop would throw ConcurrentModificationException once the list grows.
        ArrayList<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // The -1 default keeps fragments with no "chapter" argument from matching chapter 0.
            if (type.isInstance(fragment) && fragment.getArguments() != null && fragment.getArguments().getInt("chapter", -1) == chapter) {
                return type.cast(fragment);
            }
            fragments.addAll(fragment.getChildFragmentManager().getFragments());
        }
        return null;
    }

    static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.reading.start")
    public void startShowsTheChaptersAndTheOtherAppsTab() {
        MainActivity activity = ScreensTest.start();
        ListView chapters = activity.findViewById(R.id.chaptersList);
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.chapterTitles)),
                Arrays.asList(chapters.getAdapter().getItem(0), chapters.getAdapter().getItem(1), chapters.getAdapter().getItem(2)));
        TabLayout tabs = activity.findViewById(R.id.main_sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.action_kavya_sangrah), tabs.getTabAt(1).getText().toString());
        ((ViewPager) activity.findViewById(R.id.mainViewPager)).setCurrentItem(1);
        // The second tab's page is built only after the looper runs, so its recycler view is not
        // there before this.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.other_apps_recycler_view));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.reading.story")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text layout gives the paragraphs their height
    public void aChapterLoadsItsStoriesAndAStoryIsReadAndResumed() {
        MainActivity activity = ScreensTest.start();
        ScreensTest.tap(activity.findViewById(R.id.chaptersList), 0);
        assertEquals("Kindness", title(activity));

        StoryListFragment2 list = page(activity, StoryListFragment2.class, 0);
        ListView stories = list.getView().findViewById(R.id.storyList);
        // A chapter opens on an empty list, and its stories arrive only when the queued load runs.
        assertEquals(0, stories.getAdapter().getCount());
        QueuedWork.runAll(); // the empty chapter's load, as the job would run it
        stories = list.getView().findViewById(R.id.storyList);
        assertEquals(3, stories.getAdapter().getCount());
        assertEquals("The Lantern at the Bend", stories.getAdapter().getItem(0));
        // Only the opened chapter was loaded, so Patience still has nothing stored.
        assertEquals(0, SqliteStoryDataSource.getInstance().getStoriesByChapter("Chapter 3 - Patience", false).size());

        ScreensTest.tap(stories, 0);
        RecyclerView paragraphs = visibleStory(activity).getView().findViewById(R.id.story_text_recycler_view);
        assertEquals(5, paragraphs.getAdapter().getItemCount());
        assertTrue(((TextView) paragraphs.getLayoutManager().findViewByPosition(0)).getText().toString().startsWith("At the sharp bend"));
        // Opening a story marks it read.
        assertEquals(1, SqliteStoryDataSource.getInstance().findStory(FIRST_STORY).getRead());

        paragraphs.scrollToPosition(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // a frame lays the list out
        // The scroll takes effect only after a frame of layout. readUpTo above 0 shows that it
        // did, so the later equality cannot pass with both sides at 0.
        int readUpTo = ((LinearLayoutManager) paragraphs.getLayoutManager()).findFirstVisibleItemPosition();
        assertTrue(readUpTo > 0);
        // Going back and reopening the same story must bring it back at the position read up to.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ScreensTest.tap(page(activity, StoryListFragment2.class, 0).getView().findViewById(R.id.storyList), 0);
        paragraphs = visibleStory(activity).getView().findViewById(R.id.story_text_recycler_view);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(readUpTo, ((LinearLayoutManager) paragraphs.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Finds the story page on show. getView().getParent() is cast to ViewPager, so a visible
     * StoryFragment hosted elsewhere throws ClassCastException. Only a pager sitting on page 0
     * counts, which matches the first story tapped.
     */
    private static StoryFragment visibleStory(MainActivity activity) {
        ArrayList<Fragment> fragments = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof StoryFragment && fragments.get(i).isVisible()
                    && ((ViewPager) fragments.get(i).getView().getParent()).getCurrentItem() == 0) {
                return (StoryFragment) fragments.get(i);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no story shows");
    }

    @Test
    @Config(instrumentedPackages = "sandbox.reading.rules")
    public void chapterTitlesNamesAndTheEmptyChapterPath() {
        MainActivity activity = ScreensTest.start();
        // Chapter indexes are 0-based and file names 1-based, so index 1 gives chapter_2.json.
        assertEquals("chapter_2.json", ChapterIndex.getChapterFileName(1));
        // The search trims and ignores case, so " HONEST " matches "Chapter 2 - Honesty".
        assertEquals(Arrays.asList("Chapter 2 - Honesty"), ChapterIndex.searchChapterTitles(" HONEST "));
        // A blank query matches every chapter title.
        assertEquals(3, ChapterIndex.searchChapterTitles("  ").size());
        assertEquals(0, ChapterIndex.getStoryIds("Chapter 3 - Patience").size());

        // work without a chapter loads nothing; a chapter's work loads just that chapter
        StoryLoadingService.enqueue(activity, new Intent());
        // The "chapter" extra is a 0-based index, so 2 loads "Chapter 3 - Patience".
        StoryLoadingService.enqueue(activity, new Intent().putExtra("chapter", 2));
        QueuedWork.runAll();
        // Kindness stays empty, so neither start nor the work without an extra loaded it.
        assertEquals(0, ChapterIndex.getStoryIds("Chapter 1 - Kindness").size());
        assertEquals(Arrays.asList("Chapter 3 - Patience_The River Stone", "Chapter 3 - Patience_The Slow Weaver"),
                ChapterIndex.getStoryIds("Chapter 3 - Patience"));
        // Story titles are the ids with the chapter prefix and underscore removed, in the same
        // order.
        assertEquals(Arrays.asList("The River Stone", "The Slow Weaver"), ChapterIndex.getStoryTitles("Chapter 3 - Patience"));

        // a tab shows the part before " - ", the toolbar the part after; a title without it shows whole
        ArrayList<String> titles = ChapterIndex.getChapterTitles();
        // "Epilogue" has no " - " and no asset behind it.
        titles.add("Epilogue");
        ChapterPagerAdapter tabs = new ChapterPagerAdapter(activity.getSupportFragmentManager(), titles);
        assertEquals("Chapter 1", tabs.getPageTitle(0).toString().trim());
        assertEquals("Epilogue", tabs.getPageTitle(3).toString().trim());
        // each story pager counts its own stories
        StoryPagerAdapter patience = new StoryPagerAdapter(activity.getSupportFragmentManager(),
                ChapterIndex.getStoryTitles("Chapter 3 - Patience"), ChapterIndex.getStoryIds("Chapter 3 - Patience"));
        new StoryPagerAdapter(activity.getSupportFragmentManager(), titles, titles);
        assertEquals(2, patience.getCount());
        Bundle args = new Bundle();
        args.putStringArrayList("chapters", titles);
        // Position 3 is the appended "Epilogue".
        args.putInt("position", 3);
        activity.showFragment(StoryListFragment.newInstance(args));
        ShadowLooper.idleMainLooper();
        assertEquals("Epilogue", title(activity));
        // a chapter without an asset loads nothing, and its list stays empty
        QueuedWork.runAll();
        assertEquals(0, ((ListView) page(activity, StoryListFragment2.class, 3).getView().findViewById(R.id.storyList)).getAdapter().getCount());
    }
}
