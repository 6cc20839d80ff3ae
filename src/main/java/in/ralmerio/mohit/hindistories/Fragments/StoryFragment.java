package in.ralmerio.mohit.hindistories.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.StoryParagraphAdapter;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.e.StoryDataSource;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.f.OnStorySelectedListener;
import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.util.AdManager;
import in.ralmerio.mohit.hindistories.util.AppContext;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.HtmlImageGetter;
import in.ralmerio.mohit.hindistories.util.IntentLauncher;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;
import in.ralmerio.mohit.hindistories.helpers.translation.TranslationCallback;
import in.ralmerio.mohit.hindistories.helpers.translation.Translator;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * This {@link Fragment} displays a single story.
 * <p/>
 * Use the {@link StoryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StoryFragment extends Fragment implements OnStorySelectedListener {

    private WeakReference<MainActivity> activityRef;
    private AppPreferences prefs;
    private boolean bookmarked;
    private Passage story;
    private StoryDataSource repository;
    private boolean fromNotification;
    private boolean fromDrawer;
    private RecyclerView recyclerView;
    private boolean hasHtml = false;

    public StoryFragment() {
        // Required empty public constructor
    }

    /**
     * A story counts as bookmarked only when its sequence is positive; zero means not bookmarked,
     * so the sequence doubles as the bookmark flag.
     */
    private boolean hasBookmark(Passage story) {
        return story.getSequence() > 0;
    }

    private Intent buildShareIntent() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        String storyText = story.getText();
        String title = story.getTitle();
        // When the text already opens with the story title, the title is blanked so the shared
        // text does not repeat it; the result then starts with " - " followed by the chapter.
        if (storyText.startsWith(title)) {
            // Title is also present in the storyText
            // No need to repeat it
            title = "";
        }
        // hasHtml is set only once onViewCreated has built the adapter, so sharing before that
        // sends the raw text unconverted.
        if (hasHtml) {
            storyText = Html.fromHtml(storyText, new HtmlImageGetter(), null).toString();
        }
        // Shared text is laid out as title, " - ", chapter, a blank line, the story, a blank line,
        // then the share suffix and the remote config URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, title + " - " + story.getChapter() + "\n\n " + storyText
                + "\n\n" + getString(R.string.story_share_suffux) + " " + RemoteConfig.getOneClickUrl());
        return Intent.createChooser(sendIntent, null);
    }

    public static StoryFragment newInstance(Bundle bundle) {
        StoryFragment fragment = new StoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Bookmarking stores the next value from prefs as the sequence, so bookmarks get an order;
     * unbookmarking stores zero. Either way the story is saved at once.
     */
    private void setBookmarked(boolean bookmarked) {
        int sequence;
        if (bookmarked) {
            sequence = prefs.nextBookmark();
        } else {
            sequence = 0;
        }
        story.setSequence(sequence);
        repository.saveStory(story);
    }

    private void showBookmarkToast(boolean bookmarked) {
        String message;
        if (bookmarked) {
            message = getString(R.string.poem_bookmarked_msg);
        } else {
            message = getString(R.string.poem_unmarked_msg);
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    private void fetchDefinition(final String term) {
        // Fetch translation of the given term
        final Toast fetchingToast = Toast.makeText(AppContext.getAppContext(), R.string.fetching_definition, Toast.LENGTH_LONG);
        fetchingToast.show();
        // The activity is held weakly because the callback can arrive after the user has left the
        // screen.
        final WeakReference<Activity> activityRef = new WeakReference<Activity>(getActivity());
        Translator.translateWithMicrosoft(term, prefs.getTargetLanguage(), new TranslationCallback() {
            @Override
            public void onSuccess(final String translation) {
                fetchingToast.cancel();
                // Sync is called only on success, so a failed lookup leaves needsSync unchanged
                // and the next selection tries again.
                Translator.syncStories();
                // The callback may arrive off the main thread, so the dialog is built on the main
                // looper; it is skipped when the activity is gone or finishing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // get() is called several times here; each call could return null if the
                        // activity is collected in between.
                        if (activityRef.get() != null && !activityRef.get().isFinishing()) {
                            BottomSheetDialog translationSheetDialog = new BottomSheetDialog(activityRef.get());
                            View translationSheetDialogView = activityRef.get().getLayoutInflater().inflate(R.layout.translation_bottom_sheet, null);
                            TextView translationTextView = translationSheetDialogView.findViewById(R.id.translation_textview);
                            translationTextView.setText(translation);
                            translationSheetDialog.setContentView(translationSheetDialogView);
                            translationSheetDialog.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String errorMessage) {
                fetchingToast.cancel();
                // The error toast uses the application context, so it still shows after the
                // activity has finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.getAppContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }, true);
    }

    private void showUpgradeSheet() {
        // Nothing is shown when the activity reference has already been cleared.
        final MainActivity activity = activityRef.get();
        if (activity != null) {
            final BottomSheetDialog upgradeBottomSheet = new BottomSheetDialog(activity);
            View upgradeSheetView = activity.getLayoutInflater().inflate(R.layout.upgrade_reward_bottm_sheet, null);
            Button upgradeButton = upgradeSheetView.findViewById(R.id.upgrade_button);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    upgradeBottomSheet.dismiss();
                    activity.launchPurchaseFlow();
                    Analytics.logSelectContent("Upgrade from bottom sheet");
                }
            });
            // The reward row is shown only when a rewarded ad is already loaded; otherwise the
            // whole layout is hidden so there is no dead button.
            if (AdManager.getInstance().isRewardedAdLoaded()) {
                Button rewardButton = upgradeSheetView.findViewById(R.id.reward_button);
                rewardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        upgradeBottomSheet.dismiss();
                        AdManager.getInstance().showRewardedAd();
                        Analytics.logSelectContent("Watch a rewarded video");
                    }
                });
            } else {
                // Avoid showing the rewarded video button
                LinearLayout rewardLayout = upgradeSheetView.findViewById(R.id.reward_layout);
                rewardLayout.setVisibility(View.GONE);
            }
            upgradeBottomSheet.setContentView(upgradeSheetView);
            upgradeBottomSheet.show();
            Analytics.logSelectContent("Present Upgrade or Reward Sheet");
        }
    }

    @Override
    public void onStorySelected(String word) {
        // While sync is needed the selected word is looked up. Otherwise, when ads are enabled,
        // ads are switched off first and the sheet is shown, so it appears at most once until ads
        // are turned back on.
        if (Translator.needsSync()) {
            fetchDefinition(word);
        } else {
            if (AppFlags.areAdsEnabled()) {
                AppFlags.setAdsEnabled(false);
                showUpgradeSheet();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        repository = SqliteStoryDataSource.getInstance();
        // Requires a "storyId" argument; a missing arguments bundle throws here.
        story = repository.findStory(Objects.requireNonNull(getArguments()).getString("storyId"));
        activityRef = new WeakReference<MainActivity>((MainActivity) getActivity());
        prefs = new AppPreferences(AppContext.getAppContext());
        // source decides the entry path. Only the exact values "notification" and "drawer" set the
        // flags; null, empty or any other value leaves both false.
        String source = getArguments().getString("source");
        if (!TextUtils.isEmpty(source)) {
            fromNotification = Objects.equals(source, "notification");
        } else {
            fromNotification = false;
        }
        if (!TextUtils.isEmpty(source)) {
            //noinspection ConstantConditions
            fromDrawer = source.equals("drawer");
        } else {
            fromDrawer = false;
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu callback also fires for hidden pager pages. Returning early keeps offscreen
        // stories from being marked read or saved as the last read story.
        if (!isVisible()) return;
        inflater.inflate(R.menu.menu_story, menu);
        // Read is set to 1 and saved each time the story's menu is built, so opening the story
        // records it.
        story.setRead(1);
        repository.saveStory(story);
        MainActivity activity = activityRef.get();
        if (activity != null) {
            Analytics.logScreen(activity, "Story Screen");
        }
        // Only stories opened from the list become the last read story. Notification and drawer
        // openings leave the resume point alone.
        if (!(fromNotification || fromDrawer)) {
            // User read a story from the stories list
            prefs.setLastReadStory(story.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_story_optimized, container, false);
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A pager may hold several of these fragments, so only the visible one reacts to the item.
        if (!isVisible()) return super.onOptionsItemSelected(item);
        int optionItemId = item.getItemId();
        if (optionItemId == R.id.action_bookmark) {
            // bookmarked is refreshed in onPrepareOptionsMenu, so invalidating the menu below
            // keeps the flag and the icon in step.
            if (bookmarked) {
                // Remove from bookmarks
                setBookmarked(false);
                showBookmarkToast(false);
                Analytics.logSelectContent("Bookmark Removed");
            } else {
                // Pin the story
                setBookmarked(true);
                showBookmarkToast(true);
                Analytics.logSelectContent("Bookmark Added");
            }
            Objects.requireNonNull(getActivity()).supportInvalidateOptionsMenu();
        } else if (optionItemId == R.id.action_share) {
            if (getActivity() != null) {
                IntentLauncher.startActivitySafely(buildShareIntent(), getActivity());
                Analytics.logSelectContent("Share");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The scroll position is saved only for the last read story and only when it was opened
        // from the list.
        if (story.getId().equals(prefs.getLastReadStory())) {
            // User's last read story is this one
            // Save the first visible paragraph position
            // So that when user comes back, we can directly land to the last paragraph the user has read
            if (!fromNotification && !fromDrawer) {
                // recyclerView is non-null here because onPause runs before onDestroyView clears
                // it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int firstVisibleParaPosition = layoutManager.findFirstVisibleItemPosition();
                    prefs.setLastFirstVisibleParaPosition(firstVisibleParaPosition);
                }
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (!isVisible()) return;
        MenuItem bookmarkMenuItem = menu.findItem(R.id.action_bookmark);
        bookmarked = hasBookmark(story);
        if (bookmarked) {
            bookmarkMenuItem.setIcon(R.drawable.ic_action_bookmark_done);
        } else {
            bookmarkMenuItem.setIcon(R.drawable.ic_action_bookmark);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.story_text_recycler_view);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppContext.getAppContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        // Lock Drawer
        if (!fromDrawer) {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActionBarDrawerToggle drawerToggle = activity.getDrawerToggle();
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                drawerToggle.setDrawerIndicatorEnabled(false);
            }
        }

        // specify an adapter
        String paragraphs = story.getText();
        if (fromDrawer || fromNotification) {
            // Set toolbar title
            MainActivity activity = activityRef.get();
            if (activity != null) {
                activity.setToolbarTitle(getString(R.string.story_of_the_day));
            }
            String title = story.getTitle();
            // As with sharing, the title is left out when the text already starts with it, and
            // the heading is then added after the text.
            if (paragraphs.startsWith(title)) {
                // Title is also present in the story
                // No need to repeat it
                title = "";
            }
            paragraphs += "\n\n" + title + " - " + story.getChapter();
        }

        StoryParagraphAdapter adapter = new StoryParagraphAdapter(AppContext.getAppContext(), paragraphs, this);
        recyclerView.setAdapter(adapter);
        // hasHtml is known only after the adapter parses the text; buildShareIntent depends on it.
        hasHtml = adapter.isHtml();

        // Only the last read story restores its saved paragraph position; other stories open at
        // the top.
        if (story.getId().equals(prefs.getLastReadStory())) {
            // User's last read story is this one
            // Get the last saved first visible paragraph position
            // And then scroll to that particular paragraph
            int pos = prefs.getLastFirstVisibleParaPosition();
            recyclerView.scrollToPosition(pos);
        }
    }
}
