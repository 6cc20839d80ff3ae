package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.ChaptersFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryListFragment;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ProgressAdapter;
import in.ralmerio.mohit.hindistories.broadcastReceivers.AlarmBroadcastReceiver;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.e.StoryDbHelper;
import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.services.StoryLoadingService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The rules the other screens rest on: bookmark sequence, search queries, percentages, notification text. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    private static final String KINDNESS = "Chapter 1 - Kindness";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SqliteStoryDataSource db = SqliteStoryDataSource.getInstance();

    /**
     * Flattens stories to "title:sequence" so that a whole bookmark list compares as one string.
     */
    private static List<String> bookmarks(List<Passage> stories) {
        List<String> out = new ArrayList<>();
        for (Passage p : stories) out.add(p.getTitle() + ":" + p.getSequence());
        return out;
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.rules.bookmarks")
    public void bookmarkSequence() {
        // Loads the chapter directly, without going through queued work.
        StoryLoadingService.loadChapterByName(KINDNESS, null, true);
        AppPreferences prefs = new AppPreferences(app);
        Passage lantern = db.findStory(KINDNESS + "_The Lantern at the Bend");
        Passage loaves = db.findStory(KINDNESS + "_Two Loaves");
        // nextBookmark rises by 2 from 1 on each call: the lantern gets 1, the loaves 3 and the
        // unsaved story 5.
        lantern.setSequence(prefs.nextBookmark());
        loaves.setSequence(prefs.nextBookmark());
        db.saveStory(lantern);
        db.saveStory(loaves);
        // saving only updates: a story not stored stays out of the bookmarks
        db.saveStory(new Passage("Chapter 9_Lost", "Chapter 9", "Lost", "text", prefs.nextBookmark(), 0));
        assertEquals("[The Lantern at the Bend:1, Two Loaves:3]", bookmarks(db.getBookmarkedStories()).toString());
        // A sequence of 0 takes a story out of the bookmarks.
        lantern.setSequence(0);
        db.saveStory(lantern);
        assertEquals("[Two Loaves:3]", bookmarks(db.getBookmarkedStories()).toString());
        // The counter never goes back. The story that was never stored used 5, so the next value
        // is 7 and not 1.
        assertEquals(7, prefs.nextBookmark());
        // saving stored stories again updates them, with or without a database handed in
        db.saveAllAndRebuildIndex(Collections.singletonList(new Passage(loaves.getId(), KINDNESS, "Two Loaves", "kept", 0, 0)));
        assertEquals("kept", db.findStory(loaves.getId()).getText());
        db.saveAll(Collections.singletonList(new Passage(loaves.getId(), KINDNESS, "Two Loaves", "again", 0, 0)),
                new StoryDbHelper(app).getWritableDatabase(), true);
        assertEquals("again", db.findStory(loaves.getId()).getText());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.rules.search")
    public void searchQueries() throws Exception {
        MainActivity activity = ScreensTest.start();
        StoryLoadingService.loadChapterByName(KINDNESS, null, true);
        ListView list = activity.findViewById(R.id.chaptersList);
        // words under three letters are left out of the match; the others match as prefixes
        ScreensTest.query(activity, list, "go spa");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The Boy and the Sparrow / " + KINDNESS, ScreensTest.row(list, 0));
        // no word of three letters matches no story: the chapter titles holding the query instead
        ScreensTest.query(activity, list, "1 - K");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(KINDNESS, ScreensTest.row(list, 0));
        // The chapters page is captured before the tap, so the late results reach a fragment that
        // is no longer shown.
        ChaptersFragment chapters = null;
        for (Fragment page : ScreensTest.top(activity).getChildFragmentManager().getFragments()) {
            if (page instanceof ChaptersFragment) chapters = (ChaptersFragment) page;
        }
        ScreensTest.tap(list, 0);
        assertTrue(ScreensTest.top(activity) instanceof StoryListFragment);
        assertEquals(0, ScreensTest.top(activity).requireArguments().getInt("position"));
        // results that arrive after the chapters screen has gone are dropped
        chapters.onStoriesLoaded(Collections.singletonList("late"), "late");
        ShadowLooper.idleMainLooper();
        assertTrue(ScreensTest.top(activity) instanceof StoryListFragment);

        // BM25: a word in few stories weighs more than one in many
        StoryLoadingService.loadChapterByName("Chapter 2 - Honesty", null, true);
        StoryLoadingService.loadChapterByName("Chapter 3 - Patience", null, true);
        assertEquals("The Shopkeeper's Scale", db.searchStories("bend shop").get(0).getTitle());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.rules.progress")
    public void chapterPercent() {
        StoryLoadingService.loadChapterByName(KINDNESS, null, true);
        StoryLoadingService.loadChapterByName("Chapter 3 - Patience", null, true);
        for (String id : new String[] {"_The Lantern at the Bend", "_Two Loaves"}) {
            Passage story = db.findStory(KINDNESS + id);
            story.setRead(1);
            db.saveStory(story);
        }
        ProgressAdapter adapter = new ProgressAdapter(db);
        // Rows are inflated under the app theme so that theme attributes in the row layout
        // resolve.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme));
        List<Integer> percents = new ArrayList<>();
        // Row 0 is not a chapter row. Rows 1 to 3 are the three chapters, each bound into a holder
        // created with view type 1.
        for (int row = 1; row <= 3; row++) {
            ProgressAdapter.ChapterProgressViewHolder holder =
                    (ProgressAdapter.ChapterProgressViewHolder) adapter.createViewHolder(parent, 1);
            adapter.bindViewHolder(holder, row);
            percents.add(holder.chapterProgressBar.getProgress());
        }
        // 2 of 3 read truncates to 66; chapter 2 has no stories stored, chapter 3 none read
        assertEquals("[66, 0, 0]", percents.toString());
    }

    /** Posts the story of the day through the given context; returns the expected and posted texts. */
    private String[] notify(Context context, boolean fromHtml) {
        // The receiver picks the story of the day and posts it as notification 1 under tag "tag".
        new AlarmBroadcastReceiver().onReceive(context, new Intent());
        Passage story = db.findStory(new AppPreferences(app).getStoryOfTheDay());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification("tag", 1);
        // Posted text is "title : text". With HTML formatting, the expected text has its line
        // breaks turned into spaces.
        String text = fromHtml ? story.getText().replace('\n', ' ') : story.getText();
        return new String[] {story.getTitle() + " : " + text,
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()};
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.rules.notification")
    public void notificationText() {
        // Every chapter is loaded so that the story of the day has stored stories to pick from.
        for (String chapter : ChapterIndex.getChapterTitles()) StoryLoadingService.loadChapterByName(chapter, null, true);
        String[] html = notify(app, true);
        assertEquals(html[0], html[1]);
        // a build whose from_html is false posts the stored text as it is
        Context plainBuild = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources base = super.getResources();
                return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id != R.bool.from_html && super.getBoolean(id);
                    }
                };
            }
        };
        String[] plain = notify(plainBuild, false);
        assertEquals(plain[0], plain[1]);
        // The kept newline proves the stored text has one, so the two cases really differ.
        assertTrue(plain[1].contains("\n"));
    }
}
