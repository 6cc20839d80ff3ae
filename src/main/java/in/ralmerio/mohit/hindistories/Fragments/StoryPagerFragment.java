/*
 * Pages through the stories of one chapter with a tab strip and a floating button that toggles a
 * full-screen reading mode. The title and id lists and the start position come from the arguments,
 * and the pager's adapter builds the pages as child fragments. Full-screen mode hides the system
 * bars, action bar and tabs, and each mode swaps the button's click listener to the other handler.
 * isFullScreen records the mode so onDetach can restore the normal screen before the fragment
 * leaves.
 */
package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.StoryPagerAdapter;
import in.ralmerio.mohit.hindistories.e.ChapterIndex;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.tablayout.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.Objects;

public class StoryPagerFragment extends Fragment {
    /**
     * Set in onCreate and used directly by the screen-mode methods and the page listener.
     */
    private MainActivity activity;
    private FloatingActionButton fullScreenButton;
    private RecyclerTabLayout tabLayout;
    /**
     * Read in onDetach to decide whether the bars must be shown again.
     */
    private boolean isFullScreen = false;
    private ArrayList<String> storyIds;

    private void showNormalScreen() {
        // The null checks matter because onDetach can call this after onDestroyView has cleared
        // the button and tab layout.
        if (fullScreenButton != null) {
            fullScreenButton.setImageResource(R.drawable.ic_fullscreen);
            fullScreenButton.setOnClickListener(this::onFullScreenClick);
        }
        if (activity != null) {
            showSystemUi();
            ActionBar actionbar = activity.getSupportActionBar();
            // Throws if the host activity has no support action bar.
            Objects.requireNonNull(actionbar).show();
        }
        if (tabLayout != null) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        isFullScreen = false;
    }

    /**
     * Has no null checks; it is only reached from the button's click while the view exists.
     */
    private void enterFullScreen() {
        fullScreenButton.setImageResource(R.drawable.ic_fullscreen_exit);
        hideSystemUi();
        ActionBar actionbar = activity.getSupportActionBar();
        Objects.requireNonNull(actionbar).hide();
        tabLayout.setVisibility(View.GONE);
        // After this swap the next tap exits full screen.
        fullScreenButton.setOnClickListener(this::onExitFullScreenClick);
        isFullScreen = true;
    }

    private void hideSystemUi() {
        // The layout flags keep content laid out under the hidden bars so it does not jump, and
        // the immersive flag keeps the bars hidden until the user swipes from a screen edge.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }

    private void onFullScreenClick(View view) {
        enterFullScreen();
        Analytics.logSelectContent("Expand Full Screen");
    }

    private void onExitFullScreenClick(View view) {
        showNormalScreen();
        Analytics.logSelectContent("Collapse Full Screen");
    }

    public static StoryPagerFragment newInstance(Bundle bundle) {
        StoryPagerFragment fragment = new StoryPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showSystemUi() {
        // This value is zero, so it clears every flag set by hideSystemUi.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(flags);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException.
        activity = (MainActivity) getActivity();
        // Populate stories
        storyIds = Objects.requireNonNull(getArguments()).getStringArrayList("storyIds");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is given this fragment before its view is inflated.
        activity.setStoryPagerFragment(this);
        activity.prepareStoryPager();
        return inflater.inflate(R.layout.fragment_story_view_pager, container, false);
    }

    @Override
    public void onDestroyView() {
        fullScreenButton = null;
        tabLayout = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Leaving while in full screen would leave the system bars, action bar and tabs hidden for
        // the activity.
        if (isFullScreen) {
            showNormalScreen();
        }
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ViewPager viewPager = view.findViewById(R.id.storyViewPager);
        // Using the child fragment manager makes each story page a nested fragment of this one.
        viewPager.setAdapter(new StoryPagerAdapter(getChildFragmentManager(),
                Objects.requireNonNull(
                        Objects.requireNonNull(
                                getArguments()).getStringArrayList("stories")),
                storyIds));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            // Every scroll callback re-enables the up arrow and sets the chapter title; all pages
            // share the same title.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Show toolbar title
                ActionBar mActionBar = activity.getSupportActionBar();
                Objects.requireNonNull(mActionBar).setDisplayHomeAsUpEnabled(true);
                activity.setToolbarTitle(ChapterIndex.getChapterTitles().get(Objects.requireNonNull(getArguments()).getInt("chapter")));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the pager on the story tapped in the list.
        viewPager.setCurrentItem(Objects.requireNonNull(getArguments()).getInt("position"));
        tabLayout = view.findViewById(R.id.sliding_tabs);
        tabLayout.setUpWithViewPager(viewPager);
        fullScreenButton = view.findViewById(R.id.fullScreenControlFAB);
        // Sets the starting button icon and click listener and makes the bars and tabs visible.
        showNormalScreen();
    }
}
