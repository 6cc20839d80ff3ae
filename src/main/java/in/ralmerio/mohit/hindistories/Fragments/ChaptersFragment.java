package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.core.view.MenuItemCompat;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ThemedArrayAdapter;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.f.OnStoriesLoadedListener;
import in.ralmerio.mohit.hindistories.g.StoryListPresenter;
import in.ralmerio.mohit.hindistories.util.AdPolicy;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.BrowserLauncher;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The Fragment to present the list of Chapters
 */
public class ChaptersFragment extends Fragment implements SearchView.OnQueryTextListener, OnStoriesLoadedListener {
    public static String CHAPTERS_KEY = "chapters";
    public static String POSITION_KEY = "position";
    private ThemedArrayAdapter adapter;
    private MainActivity activity;
    private StoryListPresenter chapterPresenter;
    private ListView listView;
    private View searchEmptyView;
    private String searchQuery;

    private SearchView searchView;
    private MenuItem searchMenuItem;


    public ChaptersFragment() {
    }

    /**
     * Replaces the whole list contents and then redraws.
     */
    private void setItems(List<String> items) {
        // pass on the data to the list adapter
        adapter.clear();
        adapter.addAll(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows story search results when the list is non-empty; otherwise falls back to matching
     * chapter titles for the same query, so the click listener is swapped to match whichever list
     * is shown.
     */
    private void showSearchResults(List stories, String query) {
        if (stories.size() > 0) {
            bindSearchClickListener();
            setItems(stories);
        } else {
            bindDefaultClickListener();
            setItems(chapterPresenter.searchChapters(query));
        }
    }

    /**
     * Opens the story list for a chapter, passing every chapter title plus the clicked title's
     * index in that full list.
     */
    private void onChapterItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        final ArrayList<String> chapters = ChapterIndex.getChapterTitles();
        bundle.putStringArrayList(CHAPTERS_KEY, chapters);
        String item = adapter.getItem(position);
        // The adapter may hold a filtered subset, so the row position is mapped back to the index
        // in the full title list; if the title is absent the index is -1.
        int clickedIndex = chapters.indexOf(item);
        bundle.putInt(POSITION_KEY, clickedIndex);

        activity.showFragmentWithAd(StoryListFragment.newInstance(bundle));
    }

    /**
     * Rows here are search results, so the presenter turns the position into a story bundle;
     * nothing opens when it returns null.
     */
    private void onSearchResultClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = chapterPresenter.buildStoryBundle(position);
        if (bundle != null) {
            activity.showFragmentWithAd(StoryPagerFragment.newInstance(bundle));
        }
    }

    public static ChaptersFragment newInstance(int sectionNumber) {
        ChaptersFragment fragment = new ChaptersFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    private void showAllChapters() {
        bindDefaultClickListener();
        // A fresh list is passed so that clearing the adapter never alters the list returned by
        // the chapter index.
        setItems(new ArrayList<>(ChapterIndex.getChapterTitles()));
    }

    private void bindDefaultClickListener() {
        listView.setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id) ->
                        onChapterItemClick(parent, view, position, id)
        );
    }

    private void bindSearchClickListener() {
        listView.setOnItemClickListener(
                (AdapterView<?> parent, View view, int position, long id) ->
                        onSearchResultClick(parent, view, position, id)
        );
    }

    @Override
    public void onStoriesLoaded(List<String> results, String query) {
        // Results may arrive off the main thread, so the adapter update is posted to the main
        // looper because views must only be touched there; results for a destroyed view are
        // dropped.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listView != null) showSearchResults(results, query);
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);

        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
          public boolean onMenuItemActionExpand(MenuItem item) {
            listView.setEmptyView(searchEmptyView);
            return true;
          }

          public boolean onMenuItemActionCollapse(MenuItem item) {
            showAllChapters();
            return true;
          }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        searchView.setOnQueryTextListener(this);
        // Restores a saved query by expanding the search item and refilling its text without
        // submitting it; isAdded guards against a fragment that is no longer attached.
        if (searchQuery != null && isAdded()) {
            MenuItemCompat.expandActionView(searchMenuItem);
            searchView.setQuery(searchQuery, false);
        }

        // Search is hidden while the navigation drawer is open.
        if (activity.isDrawerOpen()) searchMenuItem.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        Objects.requireNonNull(activity).setCurrentFragment(this);
        activity.setToolbarTitle(getString(R.string.list_of_chapters));

        setHasOptionsMenu(true);
        Analytics.logScreen(activity, "Chapters List Screen");

        View rootView = inflater.inflate(R.layout.fragment_chapters, container, false);

        chapterPresenter = new StoryListPresenter(this);
        // The saved query is only read back here; it is applied later once the menu exists.
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("search_query");
        } else {
            searchQuery = null;
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // View references are dropped so the fragment does not hold the old view tree after its
        // view is destroyed.
        searchMenuItem = null;
        listView = null;
        searchEmptyView = null;
        // The search view stays in the toolbar's menu, whose rebuild collapses it: stop listening.
        if (searchView != null) searchView.setOnQueryTextListener(null);
        searchView = null;
        super.onDestroyView();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.games) {
            BrowserLauncher.openCustomTab(RemoteConfig.getGamezopUrl(), activity);
            Analytics.logSelectContent("Gamezop Menu Item");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.games);
        // The games item is shown only when ads are allowed.
        item.setVisible(AdPolicy.isAdAllowed());
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Ignores text changes before the list is built, while search is collapsed, or when
        // detached; queries of three or more non-blank characters search stories, shorter ones
        // show all chapters.
        if (adapter != null
                && MenuItemCompat.isActionViewExpanded(searchMenuItem)
                && isAdded()) {
            if (newText.trim().length() > 2) {
                chapterPresenter.requestStories(newText);
            } else {
                showAllChapters();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The query is saved only while search is expanded, so a collapsed search is not restored
        // on recreation.
        if (isAdded() && searchView != null && MenuItemCompat.isActionViewExpanded(searchMenuItem)) {
            searchQuery = searchView.getQuery().toString();
            outState.putString("search_query", searchQuery);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This local empty view is the one shown for the plain chapter list; the field holds a
        // separate view used while searching.
        final View emptyView = view.findViewById(R.id.emptyViewChaptersList);

        listView = view.findViewById(R.id.chaptersList);
        searchEmptyView = view.findViewById(R.id.searchEmptyView);
        adapter = new ThemedArrayAdapter(activity, R.layout.list_item, R.id.list_item_content_textView, new ArrayList<>(ChapterIndex.getChapterTitles()));
        listView.setAdapter(adapter);

        listView.setEmptyView(emptyView);
        bindDefaultClickListener();
    }

}
