/*
 * Shows the story titles of one chapter and opens the story pager when a title is tapped. onAttach
 * reads the "chapter" index from the arguments and loadChapter fills the title and id lists from
 * ChapterIndex before any view exists. onResume binds the titles to the list; when the list is
 * empty it registers with StoryLoadingService and enqueues loading, and onChapterSelected later
 * reloads the lists and rebinds the adapter on the main thread. onPause removes the listener
 * again, so callbacks only arrive while the fragment is resumed.
 */
package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ThemedArrayAdapter;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.f.OnChapterSelectedListener;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.services.StoryLoadingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StoryListFragment2 extends Fragment implements OnChapterSelectedListener {
    private ThemedArrayAdapter adapter;
    private WeakReference<MainActivity> activityRef;
    private ListView listView;
    /**
     * Titles and ids are both filled by loadChapter from the same chapter name and are passed on
     * together to the pager.
     */
    private ArrayList<String> stories;
    private ArrayList<String> storyIds;
    private View emptyView;
    /**
     * Cached in onAttach; every read of the "chapter" index goes through this bundle.
     */
    private Bundle arguments;

    private void loadChapter() {
        // Load stories
        String chapterName = ChapterIndex.getChapterTitles().get(arguments.getInt("chapter"));
        storyIds = ChapterIndex.getStoryIds(chapterName);
        stories = ChapterIndex.getStoryTitles(chapterName);
    }

    private void setupAdapter() {
        // Skipped when the fragment has no context, for example when the posted runnable runs
        // after it has been detached.
        if (getContext() != null) {
            adapter = new ThemedArrayAdapter(getContext(), R.layout.list_item, R.id.list_item_content_textView, stories);
            listView.setAdapter(adapter);
        }
    }

    private void onStoryClicked(AdapterView<?> parent, View view, int position, long id) {
        // Both full lists plus the tapped position are sent, so the pager opens on that story and
        // can page to its neighbours.
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("stories", stories);
        bundle.putStringArrayList("storyIds", storyIds);
        bundle.putInt("chapter", arguments.getInt("chapter"));
        bundle.putInt("position", position);
        if (activityRef.get() != null) {
            activityRef.get().showFragment(StoryPagerFragment.newInstance(bundle));
        }
    }

    public static StoryListFragment2 newInstance(Bundle bundle) {
        StoryListFragment2 fragment = new StoryListFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onChapterSelected(int chapter) {
        // Notifications for other chapters are ignored; only this fragment's chapter triggers a
        // reload.
        if (chapter == arguments.getInt("chapter")) {
            // Update data set
            loadChapter();
            // The reload runs here, but the adapter is rebuilt through a runnable posted to the
            // main looper, where views must be touched.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setupAdapter();
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before the view is created, so the lists are already filled when onResume
        // reads them.
        arguments = getArguments();
        activityRef = new WeakReference<MainActivity>((MainActivity) getActivity());
        loadChapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isVisible()) {
            if (getActivity() != null) {
                Analytics.logScreen(getActivity(), "Stories List Screen");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called; it adds no items and only logs the screen.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_story_list, container, false);
    }

    @Override
    public void onDestroyView() {
        listView = null;
        emptyView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the addListener in onResume.
        StoryLoadingService.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter = new ThemedArrayAdapter(requireContext(), R.layout.list_item, R.id.list_item_content_textView, stories);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> StoryListFragment2.this.onStoryClicked(parent, view, position, id));
        // An empty list means the chapter is not loaded yet; the listener is added before the load
        // is enqueued so its completion reaches onChapterSelected.
        if (stories.size() == 0) {
            StoryLoadingService.addListener(this);
            Intent startIntent = new Intent();
            startIntent.putExtra("chapter", arguments.getInt("chapter"));
            StoryLoadingService.enqueue(getActivity(), startIntent);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The drawer is locked closed unless the arguments mark this as the entry point; a missing
        // flag counts as false.
        if (!arguments.getBoolean("isEntryPoint", false)) {
            // Disable Drawer
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                activity.getDrawerToggle().setDrawerIndicatorEnabled(false);
            }
        }
        // Stored for onResume, which runs after onViewCreated and needs both views.
        emptyView = view.findViewById(R.id.emptyViewStoryList);
        listView = view.findViewById(R.id.storyList);
    }
}
