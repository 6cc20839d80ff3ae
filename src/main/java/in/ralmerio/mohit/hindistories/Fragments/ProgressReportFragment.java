package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.adapters.ProgressAdapter;
import in.ralmerio.mohit.hindistories.e.SqliteStoryDataSource;
import in.ralmerio.mohit.hindistories.e.StoryDataSource;
import in.ralmerio.mohit.hindistories.util.Analytics;

/**
 * The Progress Report Fragment
 */

public class ProgressReportFragment extends Fragment {

    MainActivity activity;
    private StoryDataSource reportData;

    /**
     * Default Constructor
     */
    public ProgressReportFragment() {
    }


    public static ProgressReportFragment newInstance(Bundle args) {
        ProgressReportFragment fragment = new ProgressReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared story data source is taken once per fragment instance and backs the progress
        // list.
        reportData = SqliteStoryDataSource.getInstance();
        // Cast taken in onCreate, when the fragment is already attached; the host must be a
        // MainActivity.
        activity = (MainActivity) getActivity();
        Analytics.logScreen(activity, "Progress Report Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress_report, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // The title is set when the view is ready, so it is applied again each time the view is
        // recreated.
        activity.setToolbarTitle(getString(R.string.action_progress_report));

        RecyclerView recyclerView = v.findViewById(R.id.progressRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        ProgressAdapter mAdapter = new ProgressAdapter(reportData);
        recyclerView.setAdapter(mAdapter);
    }

}
