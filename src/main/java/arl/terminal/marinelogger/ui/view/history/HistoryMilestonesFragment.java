/*
 * Shows the current port call's logs in an expandable list fed by MilestoneHistoryAdapter, and
 * opens MilestonesActivity for a chosen log. The adapter is built once for each created view,
 * using the settings as read at that moment. It is refreshed on every resume, so the list reflects
 * changes made on a log's screen when the user returns. navigateMilestonesScreen passes the extras
 * that MilestonesActivity reads.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.MilestonesActivity;
import arl.terminal.marinelogger.adapters.MilestoneHistoryAdapter;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;

/**
 * The milestone logs of the current port call.
 */
public class HistoryMilestonesFragment extends Fragment {
    private MilestoneHistoryAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ExpandableListView listView = new ExpandableListView(getActivity());
        // Each row shows its own expander icon.
        listView.setGroupIndicator(null);
        // Settings are read once here. The rows keep this Setting until the view is created again.
        adapter = new MilestoneHistoryAdapter(getActivity(), this, getFragmentManager(), MarineLoggerApplication.getInstance().getSettings());
        listView.setAdapter(adapter);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView.
        adapter.refreshHistory();
    }

    /**
     * isEditMode decides whether MilestonesActivity allows adding photos, subject to the settings.
     */
    public void navigateMilestonesScreen(MilestoneLog milestoneLog, boolean isEditMode) {
        Intent intent = new Intent(getActivity(), MilestonesActivity.class);
        intent.putExtra(MilestonesActivity.milestoneLogIdExtra, milestoneLog.getId());
        intent.putExtra(MilestonesActivity.editModeExtra, isEditMode);
        startActivity(intent);
    }
}
