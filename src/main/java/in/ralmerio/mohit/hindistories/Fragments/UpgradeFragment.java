package in.ralmerio.mohit.hindistories.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.util.Analytics;

import java.util.Objects;

/**
 * The Fragment for providing purchase Options to the user
 */

public class UpgradeFragment extends Fragment {

    private MainActivity activity;

    private void onPurchaseClicked(View view) {
        // The purchase button starts the purchase flow and logs the click.
        activity.launchPurchaseFlow();
        Analytics.logSelectContent("Purchase premium button clicked");
    }

    public static UpgradeFragment newInstance() {
        return new UpgradeFragment();
    }

    public UpgradeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; any other host makes this cast throw.
        this.activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the host to have an action bar; a null one fails fast here instead of later.
        ActionBar actionBar = activity.getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        activity.setToolbarTitle(getString(R.string.action_upgrade_app));
        Analytics.logScreen(activity, "Upgrade Screen");
        return inflater.inflate(R.layout.fragment_in_app_billing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button purchaseButton = view.findViewById(R.id.purchasePremium);
        purchaseButton.setOnClickListener((View v) -> onPurchaseClicked(v));
    }

}
