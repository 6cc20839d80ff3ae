/*
 * Pages through a chapter's stories, one StoryFragment per story id, with tab titles taken from a
 * parallel list of titles.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.ralmerio.mohit.hindistories.Fragments.StoryFragment;

import java.util.ArrayList;

public class StoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Taken from the titles list at construction, so storyIds must have at least as many entries,
     * in the same order.
     */
    private final int storyCount;
    private final ArrayList<String> titles;
    private final ArrayList<String> storyIds;

    public StoryPagerAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<String> storyIds) {
        super(fm);
        storyCount = titles.size();
        this.titles = titles;
        this.storyIds = storyIds;
    }

    @Override
    public StoryFragment getItem(int position) {
        // Called to instantiate the fragment for the given page.
        Bundle args = new Bundle();
        // The fragment is given only the story id; it receives no title.
        args.putString("storyId", this.storyIds.get(position));
        return StoryFragment.newInstance(args);
    }

    @Override
    public int getCount() {
        return storyCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Same padding as the chapter tabs: ten leading spaces on the first tab, four on later
        // tabs, and four trailing spaces.
        return (position == 0 ? "          " : "    ") + this.titles.get(position) + "    ";
    }
}
