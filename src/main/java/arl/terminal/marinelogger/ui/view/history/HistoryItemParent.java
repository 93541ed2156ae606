/*
 * Adds navigation to the shared row binding. After HistoryItem fills the row, a tap on the row
 * reports the log with edit mode off, and a tap on the edit action reports it with edit mode on.
 * The listener passed in receives both kinds of tap.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;

/**
 * The row of a parent or standalone log: a tap opens the log for viewing, the edit action for
 * editing.
 */
public class HistoryItemParent extends HistoryItem {
    private final OnClickMilestoneLogListener listener;

    public interface OnClickMilestoneLogListener {
        /**
         * HistoryMilestonesFragment.navigateMilestonesScreen takes the same two arguments.
         */
        void OnClickMilestoneLogListener(MilestoneLog milestoneLog, boolean isEditMode);
    }

    public HistoryItemParent(View view, Resources resources, HistoryAdapterPresenter presenter, FragmentManager fragmentManager,
                             Setting settings, OnClickMilestoneLogListener listener) {
        super(view, resources, presenter, fragmentManager, settings);
        this.listener = listener;
    }

    @Override
    public void setData(MilestoneLog milestoneLog) {
        // The row's contents are filled before the handlers are attached.
        super.setData(milestoneLog);
        // Handlers are replaced on each bind, so a reused view reports the log it now shows.
        view.setOnClickListener(v -> listener.OnClickMilestoneLogListener(milestoneLog, false));
        // The edit action must exist in every parent row's layout, or this lookup returns null and
        // the call throws.
        view.findViewById(R.id.edit_action).setOnClickListener(v -> listener.OnClickMilestoneLogListener(milestoneLog, true));
    }
}
