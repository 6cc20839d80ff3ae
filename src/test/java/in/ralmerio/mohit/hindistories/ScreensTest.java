package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.StoryFragment;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.broadcastReceivers.BootReceiver;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.services.QueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The app's screens other than reading, each driven from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume. The queued loads then run so
     * that callers see loaded data.
     */
    static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        QueuedWork.runAll();
        return activity;
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launcher intent, as a start from the home screen would.
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The page a pager shows: the one fragment among its children whose menu is visible. */
    private static Fragment page(Fragment pager) {
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible()) return f;
        }
        // If no page has its menu visible the result is null, and callers dereference it directly.
        return null;
    }

    static void tap(ListView list, int position) {
        // The click passes no row view. Idling lets the screen change it starts take effect.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    static void drawer(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    private static android.view.MenuItem item(MainActivity activity, int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    static Object row(ListView list, int position) {
        return list.getAdapter().getItem(position);
    }

    /** Chapters screen -> chapter -> story pager at the given story; returns the pager. */
    private Fragment openStory(MainActivity activity, int chapter, int story) {
        // The chapter's story list is empty until the queued load runs, hence the run between the
        // two taps.
        tap((ListView) activity.findViewById(R.id.chaptersList), chapter);
        QueuedWork.runAll();
        tap((ListView) page(top(activity)).requireView().findViewById(R.id.storyList), story);
        return top(activity);
    }

    private static String storyId(Fragment pager) {
        return page(pager).requireArguments().getString("storyId");
    }

    /** A handler for the action (and URL scheme), as a device has. */
    private void handler(String action, String scheme) {
        // The action's hash keeps handlers for different actions from sharing one component name.
        ComponentName handler = new ComponentName("handler.app", "handler.app.Handler" + action.hashCode());
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private static int iconRes(MainActivity activity) {
        // The drawable the bookmark icon was created from tells a bookmarked story from one that
        // is not.
        return shadowOf(item(activity, R.id.action_bookmark).getIcon()).getCreatedFromResId();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.bookmarks")
    public void bookmarks() {
        MainActivity activity = start();
        // The first bookmark is story 1 of Kindness. The pager then moves to index 2 and that
        // story is bookmarked too.
        Fragment pager = openStory(activity, 0, 1);
        assertEquals(R.drawable.ic_action_bookmark, iconRes(activity));
        menu(activity, R.id.action_bookmark);
        assertEquals(app.getString(R.string.poem_bookmarked_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_bookmark_done, iconRes(activity));
        ((ViewPager) pager.requireView().findViewById(R.id.storyViewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        menu(activity, R.id.action_bookmark);

        // The first back leaves the story and the second leaves the chapter, ending on the
        // chapters screen.
        activity.onBackPressed();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        drawer(activity, R.id.nav_bookmarks);
        ListView list = activity.findViewById(R.id.bookmarkList);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The Boy and the Sparrow / Chapter 1 - Kindness", row(list, 0));
        assertEquals("Two Loaves / Chapter 1 - Kindness", row(list, 1));
        tap(list, 1);
        // A bookmark opens the story pager on that story, with the icon already showing it as
        // bookmarked.
        assertEquals("Chapter 1 - Kindness_Two Loaves", storyId(top(activity)));
        assertEquals(R.drawable.ic_action_bookmark_done, iconRes(activity));

        menu(activity, R.id.action_bookmark);
        assertEquals(app.getString(R.string.poem_unmarked_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_action_bookmark, iconRes(activity));
        // Back returns to the bookmark list, which now holds only the remaining bookmark.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.bookmarkList);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("The Boy and the Sparrow / Chapter 1 - Kindness", row(list, 0));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.share")
    public void share() {
        // The chooser intent needs an activity that resolves it in the test package manager.
        handler(Intent.ACTION_CHOOSER, null);
        MainActivity activity = start();
        openStory(activity, 0, 0);
        menu(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Shared text is "title - chapter", a blank line, the story text, a blank line, then the
        // app link line.
        assertTrue(text, text.startsWith("The Lantern at the Bend - Chapter 1 - Kindness\n\n At the sharp bend"));
        assertTrue(text, text.endsWith("\n\nRead more stories in the app: https://example.com/stories"));
    }

    /**
     * A snapshot of the rows, one per line, used to notice when the list changes.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(row(list, i)).append('\n');
        return out.toString();
    }

    /** Types the query into the search view and waits for the list to change from what it held. */
    static void query(MainActivity activity, ListView list, String text) throws InterruptedException {
        android.view.MenuItem search = item(activity, R.id.search);
        // The search item is expanded only when it is not open already.
        if (!search.isActionViewExpanded()) search.expandActionView();
        String before = rows(list);
        ((SearchView) search.getActionView()).setQuery(text, false);
        // Results come from work off the main thread. Real sleeps give that work time, and idling
        // the looper delivers what it posts. The wait is capped at 100 × 20 ms, about 2 s. A query
        // that leaves the rows unchanged waits the full time and returns without failing.
        for (int i = 0; i < 100 && before.equals(rows(list)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.search")
    public void search() throws Exception {
        MainActivity activity = start();
        // A story is opened first, then two backs lead to the chapters screen where the search
        // runs.
        openStory(activity, 0, 0);
        activity.onBackPressed();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ListView list = activity.findViewById(R.id.chaptersList);
        query(activity, list, "shop");
        // Two rows match "shop". Tapping the second opens Two Loaves with chapter index 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("The Shopkeeper's Scale / Chapter 2 - Honesty", row(list, 0));
        assertEquals("Two Loaves / Chapter 1 - Kindness", row(list, 1));
        tap(list, 1);
        assertEquals("Chapter 1 - Kindness_Two Loaves", storyId(top(activity)));
        assertEquals(0, top(activity).requireArguments().getInt("chapter"));

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.chaptersList);
        // "wa" has no word of three letters and leaves three rows, while "patience" narrows the
        // list to its chapter title.
        query(activity, list, "wa");
        assertEquals(3, list.getAdapter().getCount());
        query(activity, list, "patience");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chapter 3 - Patience", row(list, 0));
        // Closing the search brings back the three chapters.
        item(activity, R.id.search).collapseActionView();
        ShadowLooper.idleMainLooper();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.progress")
    public void progress() {
        MainActivity activity = start();
        openStory(activity, 0, 0);
        activity.onBackPressed();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        drawer(activity, R.id.nav_progress_report);
        // One second of looper time lets the report rows be laid out before they are read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        RecyclerView rows = activity.findViewById(R.id.progressRecyclerView);
        View overall = rows.getChildAt(0).findViewById(R.id.overallProgress);
        // The overall figure is drawn as text, so it is read from the first text drawn onto a
        // canvas.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888));
        overall.draw(canvas);
        assertEquals("12", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("Chapter 1 - Kindness", ((TextView) rows.getChildAt(1).findViewById(R.id.chapterName)).getText());
        // One of Kindness's three stories is read, and 1/3 truncates to 33.
        assertEquals(33, ((ProgressBar) rows.getChildAt(1).findViewById(R.id.chapterProgress)).getProgress());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.fullscreen")
    public void fullScreen() {
        MainActivity activity = start();
        Fragment pager = openStory(activity, 0, 0);
        View button = pager.requireView().findViewById(R.id.fullScreenControlFAB);
        View tabs = pager.requireView().findViewById(R.id.sliding_tabs);
        View decor = activity.getWindow().getDecorView();
        // Each click toggles full screen, hiding the action bar, the tabs and the status bar, then
        // showing them again.
        button.performClick();
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.GONE, tabs.getVisibility());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        button.performClick();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        // The third click enters full screen again, so the test can check that leaving the story
        // undoes it.
        button.performClick();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.otherapps")
    public void otherApps() {
        // Links open only if some activity handles VIEW for https.
        handler(Intent.ACTION_VIEW, "https");
        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.other_apps_recycler_view);
        assertEquals(3, grid.getChildCount());
        int[] badges = new int[3];
        for (int i = 0; i < 3; i++) badges[i] = grid.getChildAt(i).findViewById(R.id.tv_ad).getVisibility();
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so only the first app hides its badge.
        assertEquals("[4, 0, 0]", java.util.Arrays.toString(badges));

        grid.getChildAt(0).performClick();
        // The first app opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.wordgarden",
                shadowOf(activity).getNextStartedActivity().getDataString());
        grid.getChildAt(1).performClick();
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/puzzles", tab.getDataString());
        // The second app opens in a custom tab, shown by the session extra. The third opens as a
        // plain VIEW intent without it.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));
        grid.getChildAt(2).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/atlas", view.getDataString());
        assertFalse(view.hasExtra("android.support.customtabs.extra.SESSION"));

        assertTrue(item(activity, R.id.games).isVisible());
        menu(activity, R.id.games);
        Intent games = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.com/games", games.getDataString());
        assertTrue(games.hasExtra("android.support.customtabs.extra.SESSION"));
        // With the remote flag off, the games item hides once the menu is rebuilt.
        FirebaseRemoteConfig.setTestValue("gamezop_enabled", "false");
        activity.supportInvalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        assertFalse(item(activity, R.id.games).isVisible());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.screens.storyoftheday")
    public void storyOfTheDay() {
        MainActivity activity = start();
        drawer(activity, R.id.nav_story_of_the_day);
        // No story of the day exists before any alarm has fired, hence the toast.
        assertEquals(app.getString(R.string.no_story_of_the_day), ShadowToast.getTextOfLatestToast());
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        PackageManager pm = app.getPackageManager();
        // Starting the app enables the boot receiver and schedules a daily RTC alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        AlarmManager alarmManager = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // The alarm posts nothing itself; the notification appears only once the queued work runs.
        assertEquals(0, shadowOf(notifications).size());
        QueuedWork.runAll();
        Notification notification = shadowOf(notifications).getNotification("tag", 1);
        String storyId = new AppPreferences(app).getStoryOfTheDay();
        assertEquals("Story of the Day", notification.extras.getString(Notification.EXTRA_TITLE));
        String title = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().split(" : ")[0];
        // Text is "title : text", and the stored id ends with "_" followed by the title.
        assertTrue(storyId + " / " + title, storyId.endsWith("_" + title));

        // Launching from the notification's intent opens that story, tagged "notification", under
        // the title "Story of the Day".
        MainActivity tapped = start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(storyId, top(tapped).requireArguments().getString("storyId"));
        assertEquals("notification", top(tapped).requireArguments().getString("source"));
        assertEquals("Story of the Day", tapped.getSupportActionBar().getTitle());

        alarmManager.cancel(alarm.operation);
        assertNull(alarms.peekNextScheduledAlarm());
        // With the alarm cancelled, the boot broadcast schedules the daily alarm again.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());

        activity = start();
        drawer(activity, R.id.nav_story_of_the_day);
        // Once a story of the day exists, the drawer item opens it, tagged "drawer".
        assertTrue(top(activity) instanceof StoryFragment);
        assertEquals(storyId, top(activity).requireArguments().getString("storyId"));
        assertEquals("drawer", top(activity).requireArguments().getString("source"));

        // With notifications off, the next start cancels the alarm and disables the boot receiver.
        new AppPreferences(app).setNotificationShown(false);
        start();
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(boot));
    }
}
