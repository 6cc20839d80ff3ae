/*
 * Provides the two top-level pages: a chapter page and a page of other apps. When there is only
 * one chapter title, the first page skips the chapter grid and opens that chapter's story list
 * directly, flagged as the entry point.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.Fragments.ChaptersFragment;
import in.ralmerio.mohit.hindistories.Fragments.OtherAppsFragment;
import in.ralmerio.mohit.hindistories.Fragments.StoryListFragment2;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.util.AppContext;

public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Called to instantiate the fragment for the given page.
        if (position == 0) {
            // With a single chapter a picker would offer one choice, so that chapter's stories are
            // shown at once as chapter 0.
            if (ChapterIndex.getChapterTitles().size() == 1) {
                Bundle chapter = new Bundle();
                chapter.putInt("chapter", 0);
                chapter.putBoolean("isEntryPoint", true);
                return StoryListFragment2.newInstance(chapter);
            } else {
                return ChaptersFragment.newInstance(1);
            }
        } else {
            return OtherAppsFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // The count is fixed at two, matching the two branches of getItem and getPageTitle, where
        // any position other than 0 is the other-apps page.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // Titles are read from string resources through the application context, so they
            // follow the device locale.
            return AppContext.getAppContext().getString(R.string.chapter);
        } else {
            return AppContext.getAppContext().getString(R.string.action_kavya_sangrah);
        }
    }
}
