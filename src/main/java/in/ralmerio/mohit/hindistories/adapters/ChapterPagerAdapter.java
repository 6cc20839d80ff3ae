/*
 * Supplies one story-list page per chapter, passing the page index to each fragment as its chapter
 * number, and builds padded tab titles from the shared chapter title list.
 */
package in.ralmerio.mohit.hindistories.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.ralmerio.mohit.hindistories.Fragments.StoryListFragment2;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;

import java.util.ArrayList;

public class ChapterPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed at construction from the given list's size; later changes to that list do not change
     * the page count.
     */
    private final int chapterCount;

    public ChapterPagerAdapter(FragmentManager fm, ArrayList<String> chapterList) {
        super(fm);
        chapterCount = chapterList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Called to instantiate the fragment for the given page.
        Bundle chapter = new Bundle();
        chapter.putInt("chapter", position);
        return StoryListFragment2.newInstance(chapter);
    }

    @Override
    public int getCount() {
        return chapterCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from ChapterIndex, not the constructor list, so both must have the same
        // order and length.
        String chapterName = ChapterIndex.getChapterTitles().get(position);
        String prefix;
        // The first tab gets ten leading spaces, later tabs four; every tab gets four trailing
        // spaces.
        if(position == 0) {
            prefix = "          ";
        } else {
            prefix = "    ";
        }
        // Only the part before the first " - " is kept, so "Part 1 - Origins" shows as "Part 1".
        if(chapterName.contains(" - ")) {
            chapterName = chapterName.split(" - ")[0];
        }
        return prefix+ chapterName+"    ";
    }
}
