/*
 * Shows chapters as pages of a ViewPager with a tab strip, starting at the page given by the
 * "position" argument. Pages come from the "chapters" argument through ChapterPagerAdapter on the
 * child fragment manager. While pages scroll, the toolbar title is replaced with the short name of
 * the chapter in view.
 */
package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ChapterPagerAdapter;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.tablayout.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class StoryListFragment extends Fragment {
    /**
     * Set in onCreate, before onCreateView uses it.
     */
    private MainActivity activity;

    public static StoryListFragment newInstance(Bundle args) {
        StoryListFragment storyList = new StoryListFragment();
        storyList.setArguments(args);
        return storyList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // Registered as the current fragment before refreshToolbar runs.
        activity.setCurrentFragment(this);
        activity.refreshToolbar();
        return inflater.inflate(R.layout.fragment_chapter_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager chapterViewPager = view.findViewById(R.id.chapterViewPager);
        FragmentManager fragmentManager = getChildFragmentManager();
        // Both the arguments and the "chapters" list are required; if either is missing, it
        // throws.
        ArrayList<String> chapters = Objects.requireNonNull(Objects.requireNonNull(getArguments()).getStringArrayList("chapters"));
        ChapterPagerAdapter adapter = new ChapterPagerAdapter(fragmentManager, chapters);
        chapterViewPager.setAdapter(adapter);
        chapterViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {}

            // Runs on every scroll step with pageNumber as the leftmost visible page, so during a
            // drag the title follows that page. pageNumber must be a valid index into
            // ChapterIndex.getChapterTitles(). The shown name is the second " - " piece: "Chapter
            // 2 - Yoga" gives "Yoga", "A - B - C" gives "B", and a title without " - " is used
            // whole.
            @Override
            public void onPageScrolled(int pageNumber, float positionOffset, int positionOffsetPixels) {
                Objects.requireNonNull(activity.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
                String chapterTitle = ChapterIndex.getChapterTitles().get(pageNumber);
                final String chapterName = chapterTitle.contains(" - ") ? chapterTitle.split(" - ")[1] : chapterTitle;
                activity.setToolbarTitle(chapterName);
            }


            @Override
            public void onPageScrollStateChanged(int state) {}
        });
        Bundle args = Objects.requireNonNull(getArguments());
        // A missing "position" reads as 0, which is the first chapter.
        chapterViewPager.setCurrentItem(args.getInt("position"));
        RecyclerTabLayout recyclerTabLayout = view.findViewById(R.id.chapterSlidingTabs);
        // The tab strip is attached last, after the pager has its adapter and starting page.
        recyclerTabLayout.setUpWithViewPager(chapterViewPager);
    }
}
