package in.ralmerio.mohit.hindistories.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.adapters.AppGridAdapter;
import in.ralmerio.mohit.hindistories.f.OnCompleteListener;
import in.ralmerio.mohit.hindistories.h.OtherApp;
import in.ralmerio.mohit.hindistories.util.Analytics;
import in.ralmerio.mohit.hindistories.util.BrowserLauncher;
import in.ralmerio.mohit.hindistories.util.IntentUtils;
import in.ralmerio.mohit.hindistories.util.RemoteConfig;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * {@link OtherAppsFragment} displays a grid of other apps using {@link AppGridAdapter}.
 * The grid is refreshed through {@link OnCompleteListener}, and a click on an item
 * opens the app's URL or its Play Store page.
 */
public class OtherAppsFragment extends Fragment implements OnCompleteListener {
    private RecyclerView recyclerView;

    private AppGridAdapter createAdapter() {
        return new AppGridAdapter(RemoteConfig.getOtherApps(), (View v) -> onAppItemClick(v));
    }

    private void onAppItemClick(View v) {
        // Each grid cell's tag holds its index in the remote-config app list, so that list must
        // not change order between building the adapter and the click.
        OtherApp otherApp = RemoteConfig.getOtherApps().get((Integer) v.getTag());
        String url = otherApp.getUrl();
        String playStoreId = otherApp.getPlayStoreId();
        // A non-blank URL wins and opens either in a custom tab or through an intent; with no URL
        // the Play Store id is used, and with neither only the failure is logged.
        if (url != null && url.trim().length() > 0) {
            if (otherApp.isCustomTab()) {
                BrowserLauncher.openCustomTab(url, Objects.requireNonNull(getActivity()));
            } else {
                IntentUtils.openUrl(Objects.requireNonNull(getActivity()), url);
            }
            Analytics.logSelectContent("Open URL " + otherApp.getTitle());
        } else {
            if (playStoreId != null) {
                IntentUtils.openPlayStore(getActivity(), playStoreId);
                Analytics.logSelectContent("Open Play Store " + otherApp.getTitle());
            } else {
                Analytics.logSelectContent("Could not open URL " + otherApp.getTitle());
            }
        }
    }

    /**
     * Required empty public constructor
     */
    public OtherAppsFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OtherAppsFragment.
     */
    public static OtherAppsFragment newInstance() {
        OtherAppsFragment fragment = new OtherAppsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new adapter from the current remote config; skipped when the view is gone, so a
     * late callback after onDestroyView does nothing.
     */
    private void refreshAdapter(){
        if (recyclerView != null) {
            recyclerView.swapAdapter(createAdapter(), true);
        }
    }

    @Override
    public void onComplete() {
        refreshAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_other_apps, container, false);
    }

    @Override
    public void onDestroyView() {
        timber.log.Timber.d("OtherApps onDestroyView called");
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.other_apps_recycler_view);
        // The grid shows three apps per row.
        final GridLayoutManager glm = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(glm);
        recyclerView.setAdapter(createAdapter());
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
        });
        // Registered with a weak reference so remote config can notify this fragment on completion
        // without keeping it alive.
        RemoteConfig.setMainScreen(new WeakReference<>(this));
    }

    /**
     * The grid is rebuilt each time the page becomes visible so it reflects config fetched while
     * it was off screen.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            refreshAdapter();
        }
    }
}
