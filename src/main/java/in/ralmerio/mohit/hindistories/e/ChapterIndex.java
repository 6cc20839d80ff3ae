/*
 * Builds, once per process, a list of chapter titles from the chapterTitles string array and a map
 * from each title to its 1-based number. File names, case-insensitive title filtering and the
 * grouping of passages from SqliteStoryDataSource by runs of equal titles all use that cache. The
 * first use needs AppContext to be set, because the resources are read through it.
 */
package in.ralmerio.mohit.hindistories.e;

import android.text.TextUtils;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.h.Passage;
import in.ralmerio.mohit.hindistories.util.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ChapterIndex {

    /**
     * Null until first loaded, then filled once and returned by reference to every caller.
     */
    private static ArrayList<String> chapterTitles;

    /**
     * Maps each title to its 1-based position as a string. When two titles are equal, the later
     * position overwrites the earlier one.
     */
    private static HashMap<String, String> chapterNumbers;

    /**
     * chapter must be in 0..size-1 of the titles list, or get throws. Example: titles [A, B, C]
     * make getChapterFileName(1) return "chapter_2.json".
     */
    public static synchronized String getChapterFileName(int chapter) {
        if (chapterTitles == null) getChapterTitles();
        return "chapter_" + chapterNumbers.get(chapterTitles.get(chapter)) + ".json";
    }

    public static synchronized ArrayList<String> getChapterTitles() {
        if (chapterTitles == null) {
            chapterNumbers = new HashMap<>();
            String[] titles = AppContext.getAppContext().getResources().getStringArray(R.array.chapterTitles);
            chapterTitles = new ArrayList<String>(Arrays.asList(titles));
            for (int index = 0; index < chapterTitles.size(); index++) {
                // index + 1 is added as an int before the concatenation, so index 1 becomes "2",
                // not "11".
                chapterNumbers.put(chapterTitles.get(index), index + 1 + "");
            }
        }
        return chapterTitles;
    }

    public static ArrayList<String> searchChapterTitles(String query) {
        ArrayList<String> matchedChapters = new ArrayList<>();
        // A null or blank query returns the full cached list itself, not a filtered copy.
        if (query == null || TextUtils.isEmpty(query.trim())) return getChapterTitles();

        query = query.trim().toLowerCase();

        for (String title: getChapterTitles()) {
            if (title.toLowerCase().contains(query)) {
                matchedChapters.add(title);
            }
        }

        return matchedChapters;
    }

    private static ArrayList<Passage> searchPassages(String query){
        return SqliteStoryDataSource.getInstance().getStoriesByChapter(query, false);
    }



    /**
     * Keeps the id of the first passage in each run of equal titles. This relies on result
     * order: a title that comes back in two separate runs is listed twice.
     */
    public static ArrayList<String> getStoryIds(String query) {
        ArrayList<Passage> results = searchPassages(query);
        ArrayList<String> storyIds = new ArrayList<>();

        for (int index = 0; index < results.size(); index++) {
            String currentTitle = results.get(index).getTitle();
            if (index == 0 || !currentTitle.equals(results.get(index - 1).getTitle())) {
                storyIds.add(results.get(index).getId());
            }
        }

        return storyIds;
    }


    /**
     * Uses the same run rule as getStoryIds but keeps titles, so results titled [A, A, B, A] give
     * [A, B, A].
     */
    public static ArrayList<String> getStoryTitles(String query) {
        ArrayList<Passage> results = searchPassages(query);
        ArrayList<String> storyNames = new ArrayList<>();

        for (int index = 0; index < results.size(); index++) {
            String currentTitle = results.get(index).getTitle();
            if (index == 0 || !currentTitle.equals(results.get(index - 1).getTitle())) {
                storyNames.add(results.get(index).getTitle());
            }
        }

        return storyNames;
    }


}
