package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.MainApplication;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.MainPagerAdapter;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.ThemeUtils;

/**
 * The main fragment that holds the tabLayout and the ViewPager which hold the Main Fragments to View.
 */
public class MainViewPagerFragment extends Fragment {

    private MainActivity activity;
    private int tabPadding = 0;

    public MainViewPagerFragment() {
    }

    public static MainViewPagerFragment newInstance(Bundle args) {
        MainViewPagerFragment fragment = new MainViewPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 48 dp of horizontal padding is computed once from the attached context; for example, at
        // a density of 2.0 this is 96 pixels.
        tabPadding = (int) ThemeUtils.dpToPx(context, 48);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.setCurrentFragment(this);
        activity.loadChapterTitle();

        return inflater.inflate(R.layout.fragment_main_view_pager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.mainViewPager);
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        int currentItem = 0;
        // Opens on the second page once when the app was launched to show other apps, then clears
        // the flag so later recreations start on the first page.
        if (MainApplication.launchedWithOtherApps) {
            currentItem = 1;
            MainApplication.launchedWithOtherApps = false;
            Analytics.logSelectContent("Launch with other apps");
        }
        viewPager.setCurrentItem(currentItem);

        TabLayout tabLayout = view.findViewById(R.id.main_sliding_tabs);
        // Padding goes on the tab layout's first child, the strip holding the tabs, so the tabs
        // are inset without padding the whole bar.
        View tabLayoutBackground = tabLayout.getChildAt(0);
        tabLayoutBackground.setPadding(tabPadding, 0, tabPadding, 0);
        // Tabs are linked after the adapter and start page are set so their titles and selection
        // match the pager.
        tabLayout.setupWithViewPager(viewPager);
    }
}
