package in.ralmerio.mohit.hindistories.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.AdFragment;
import in.ralmerio.mohit.hindistories.Fragments.BookmarksFragment;
import in.ralmerio.mohit.hindistories.Fragments.MainViewPagerFragment;
import in.ralmerio.mohit.hindistories.Fragments.ProgressReportFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryPagerFragment;
import in.ralmerio.mohit.hindistories.Fragments.UpgradeFragment;
import in.ralmerio.mohit.hindistories.MainApplication;
import in.ralmerio.mohit.hindistories.ads.ActivityProvider;
import in.ralmerio.mohit.hindistories.d.AlarmScheduler;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.i.BillingCallback;
import in.ralmerio.mohit.hindistories.i.BillingManager;
import in.ralmerio.mohit.hindistories.util.AdManager;
import in.ralmerio.mohit.hindistories.util.AppFlags;

import java.util.List;
import java.util.Objects;

/**
 * The only activity: toolbar, navigation drawer, one fragment container whose root is the main
 * pager, and the banner area beneath it. Screens opened from the root go on the back stack; back
 * and up pop it, and the drawer comes back when the root shows again.
 */
public class MainActivity extends AppCompatActivity implements ActivityProvider, BillingCallback {
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    private BillingManager billingManager;
    private Fragment currentFragment;
    private StoryPagerFragment storyPagerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        drawerLayout = findViewById(R.id.drawer_layout);
        // No toolbar is passed, so the toggle drives the action bar's home button, which
        // onOptionsItemSelected hands to it first.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);
        // An empty back stack means the root pager shows again, so the drawer comes back. In this
        // class only prepareStoryPager() locks it.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) unlockDrawer();
        });

        billingManager = new BillingManager(this, this);
        billingManager.startBillingConnection(this);
        // Ad code reaches the current activity through this provider.
        AdManager.getInstance().setActivityProvider(this);

        // On every creation, recreation included, the daily alarm is set or cancelled to match the
        // saved preference.
        if (new AppPreferences(this).isNotificationShown()) {
            AlarmScheduler.scheduleAlarm(this);
        } else {
            AlarmScheduler.cancelAlarm(this);
        }

        // Only on a fresh start. After recreation the fragment manager restores the pager, the
        // banner and the back stack, and replacing them would reset the screen. The notification's
        // story is also opened once, not again on every rotation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MainViewPagerFragment.newInstance(new Bundle()))
                    .replace(R.id.ad_container, new AdFragment())
                    .commit();
            // A tap on the story of the day notification
            String storyId = getIntent().getStringExtra("storyId");
            // Pushed over the root pager, so back returns to the chapters.
            if (!TextUtils.isEmpty(storyId)) showStory(storyId, "notification");
        }

        // The flag is cleared before showing, so a recreation never shows the start interstitial a
        // second time.
        if (MainApplication.showInterstitialOnStart) {
            MainApplication.showInterstitialOnStart = false;
            AdManager.getInstance().tryShowInterstitial(null, this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the state is restored, so the indicator matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    protected void onDestroy() {
        // Ad units hold this activity; the next request builds new ones.
        AdManager.getInstance().destroyInterstitials();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes back first. Only otherwise does back pop a screen or finish.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With the drawer indicator on, home opens the drawer; otherwise it is the up arrow.
        if (drawerToggle.onOptionsItemSelected(item)) return true;
        // With the indicator off, home is up and behaves exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        // Closed before any navigation, including items that only show a toast.
        drawerLayout.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        if (id == R.id.nav_chapters) {
            // Pops every entry down to the root. The back stack listener then unlocks the drawer.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (id == R.id.nav_bookmarks) {
            showFragmentWithAd(BookmarksFragment.newInstance(new Bundle()));
        } else if (id == R.id.nav_progress_report) {
            showFragmentWithAd(ProgressReportFragment.newInstance(new Bundle()));
        } else if (id == R.id.nav_story_of_the_day) {
            // A null or empty id means no story is set for today, and a toast is shown instead.
            String storyId = new AppPreferences(this).getStoryOfTheDay();
            if (TextUtils.isEmpty(storyId)) {
                Toast.makeText(this, R.string.no_story_of_the_day, Toast.LENGTH_SHORT).show();
            } else {
                showStory(storyId, "drawer");
            }
        } else if (id == R.id.nav_upgrade) {
            // Upgrade opens without an interstitial, unlike bookmarks and the progress report.
            showFragment(UpgradeFragment.newInstance());
        }
        // Returns true for every item, so the tapped item is shown as selected.
        return true;
    }

    private void showStory(String storyId, String source) {
        Bundle args = new Bundle();
        args.putString("storyId", storyId);
        // source tells the story screen where it was opened from, either "notification" or
        // "drawer".
        args.putString("source", source);
        showFragment(StoryFragment.newInstance(args));
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // With the indicator off, the toggle shows the up arrow and stops opening the drawer from
        // home.
        drawerToggle.setDrawerIndicatorEnabled(false);
    }

    private void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = fragment;
    }

    /** Root title: the single chapter's title ("Short - Long" shows "Long"), else the chapters list. */
    public void loadChapterTitle() {
        List<String> chapters = ChapterIndex.getChapterTitles();
        // With one chapter "Intro - The Beginning", the title is "The Beginning". Only the part
        // after the first " - " is kept, so "A - B - C" shows "B". With no chapters the list title
        // is used.
        String title = chapters.size() == 1 ? chapters.get(0) : getString(R.string.list_of_chapters);
        setToolbarTitle(title.contains(" - ") ? title.split(" - ")[1] : title);
    }

    /** A screen below the root: the options menu rebuilt for it. */
    public void refreshToolbar() {
        supportInvalidateOptionsMenu();
    }

    public void setToolbarTitle(String title) {
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    public void showFragment(Fragment fragment) {
        // Every screen goes on the back stack, so back returns to the one beneath it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    /** Shows the fragment once an interstitial closes, or at once when none is shown. */
    public void showFragmentWithAd(final Fragment fragment) {
        // This relies on the callback running only when true is returned. If both happened, the
        // fragment would be pushed twice.
        if (!AdManager.getInstance().tryShowInterstitial(() -> showFragment(fragment), this)) {
            showFragment(fragment);
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /** Starts the purchase flow of the premium upgrade. */
    public void launchPurchaseFlow() {
        billingManager.launchPurchaseFlow();
    }

    public void setStoryPagerFragment(StoryPagerFragment fragment) {
        storyPagerFragment = fragment;
    }

    /** The story pager is never the root: it shows the up arrow and keeps the drawer closed. */
    public void prepareStoryPager() {
        // Called for the pager so back, up and the drawer treat it as a child screen until the
        // back stack empties.
        setCurrentFragment(storyPagerFragment);
        lockDrawer();
    }

    @Override
    public Activity getActivity() {
        // The activity is its own provider for as long as AdManager holds it.
        return this;
    }

    @Override
    public void onPurchaseError(int messageId) {
        // messageId is a string resource id.
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPremiumChanged() {
        // Premium stops interstitials, hides Upgrade and rebuilds the menu. Losing premium shows
        // Upgrade again but does not turn interstitials back on here.
        if (AppFlags.isPremium()) AdManager.getInstance().disableInterstitials();
        navigationView.getMenu().findItem(R.id.nav_upgrade).setVisible(!AppFlags.isPremium());
        supportInvalidateOptionsMenu();
    }
}
