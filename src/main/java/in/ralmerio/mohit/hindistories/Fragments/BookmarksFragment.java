/*
 * Lists bookmarked stories, each shown as "title / chapter", and opens the story pager at the
 * tapped one. Titles and ids are kept as two parallel lists filled when the view is created, so
 * index i of each refers to the same bookmark and to list position i.
 */
package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ThemedArrayAdapter;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.util.Analytics;

import java.util.ArrayList;
import java.util.Objects;

public class BookmarksFragment extends Fragment {
    /**
     * Wraps the storyTitles list itself, so notifyDataSetChanged redraws whatever that list holds.
     */
    ThemedArrayAdapter adapter;
    private ArrayList<String> storyTitles;
    private ArrayList<String> storyIds;
    /**
     * Captured in onAttach; it must be a MainActivity for the toolbar and navigation calls.
     */
    private MainActivity activity;

    /**
     * Both lists follow the data source's order. With no bookmarks both are empty, and the list
     * shows its empty view. A passage titled T in chapter C appears as "T / C".
     */
    private void loadBookmarks() {
        ArrayList<Passage> bookmarks = SqliteStoryDataSource.getInstance().getBookmarkedStories();
        ArrayList<String> storyTitles = new ArrayList<>();
        storyIds = new ArrayList<>();
        for (int i = 0; i < bookmarks.size(); i++) {
            String storyTitle = bookmarks.get(i).getTitle() + " / " + bookmarks.get(i).getChapter();
            storyTitles.add(storyTitle);
            storyIds.add(bookmarks.get(i).getId());
        }
        this.storyTitles = storyTitles;
    }

    /**
     * Passes both full lists with the tapped position, so the pager can move across all bookmarks.
     * This fragment's own "chapter" argument is forwarded, so it must have been created with
     * arguments.
     */
    private void onBookmarkClicked(AdapterView<?> parent, View v, int position, long id) {
        Bundle args = new Bundle();
        args.putStringArrayList("stories", storyTitles);
        args.putStringArrayList("storyIds", storyIds);
        args.putInt("chapter", Objects.requireNonNull(getArguments()).getInt("chapter"));
        args.putInt("position", position);
        activity.showFragmentWithAd(StoryPagerFragment.newInstance(args));
    }

    public static BookmarksFragment newInstance(Bundle args) {
        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // The activity must have a support action bar set, or requireNonNull throws.
        Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        activity.setToolbarTitle(getString(R.string.list_of_bookmark_stories));
        Analytics.logScreen(activity, "Bookmarks List Screen");
        return inflater.inflate(R.layout.fragment_bookmarks_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only redraws the current list; bookmarks are read from the database in onViewCreated,
        // not here.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView bookmarkList = view.findViewById(R.id.bookmarkList);
        View emptyView = view.findViewById(R.id.emptyViewBookmark);
        // Must run before the adapter is built, because the adapter takes storyTitles.
        loadBookmarks();

        adapter = new ThemedArrayAdapter(activity, R.layout.list_item, R.id.list_item_content_textView, storyTitles);
        bookmarkList.setAdapter(adapter);
        bookmarkList.setEmptyView(emptyView);
        bookmarkList.setOnItemClickListener(this::onBookmarkClicked);
    }
}
