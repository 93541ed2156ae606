/*
 * Shows the current port call's milestone logs as an expandable list in which each log is one
 * group with exactly one child, its details panel. The list is loaded from HistoryAdapterPresenter
 * when the adapter is built. It is reloaded when the application-wide history-refresh flag is set,
 * when a requested position falls outside the list, or after a comment edit is saved. Group rows
 * are built by HistoryItemChild or HistoryItemParent, chosen by whether the log sits under a
 * parent group. Both report comment edits back through onValueEntered; parent rows also report
 * clicks, which are forwarded to the fragment for navigation.
 */
package arl.terminal.marinelogger.adapters;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.Service;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.common.interfaces.IActivityBase;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;
import arl.terminal.marinelogger.ui.presenters.IView;
import arl.terminal.marinelogger.ui.view.history.HistoryItemChild;
import arl.terminal.marinelogger.ui.view.history.HistoryItemParent;
import arl.terminal.marinelogger.ui.view.history.HistoryMilestonesFragment;
import arl.terminal.marinelogger.ui.view.history.loggedMilestoneDetails.LoggedMilestoneDetailsPresentation;

import com.zaldalor.shipping.ui.controls.dialogs.ArlTextualInputDialog;

import java.util.List;

/**
 * Milestone History logs' adapter
 * works with MilestoneLog entity
 */
public class MilestoneHistoryAdapter extends BaseExpandableListAdapter implements IView, ArlTextualInputDialog.OnValueEnteredListener, HistoryItemParent.OnClickMilestoneLogListener {
    /**
     * Host activity, used to inflate layouts and build placeholder views, and cast to
     * IActivityBase to update the sync button after a comment edit.
     */
    private Activity activity;
    private HistoryMilestonesFragment fragment;
    private Resources resources;
    private FragmentManager fm;
    private Setting settings;


    /**
     * Builds the presenter and loads the list at once, so the first layout pass already has data
     * without calling refreshHistory.
     */
    public MilestoneHistoryAdapter(Activity activity, HistoryMilestonesFragment fragment, FragmentManager fragmentManager, Setting settings) {
        this.activity = activity;
        this.fragment = fragment;
        this.resources = activity.getResources();
        this.fm = fragmentManager;
        this.settings = settings;
        // The presenter must exist before the next line, which loads the logs through it.
        presenter = new HistoryAdapterPresenter(resources, settings);
        this.milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
    }

    private HistoryAdapterPresenter presenter;
    /**
     * Can be null if the presenter returns null; getGroupCount, getGroup and getChild guard
     * against that.
     */
    private List<MilestoneLog> milestoneLogs;

    /**
     * Reloads only while the application-wide flag is set, then clears it, so repeated calls do
     * nothing until some code sets the flag again.
     */
    public void refreshHistory() {

        if (MarineLoggerApplication.getInstance().getIsNeedHistoryRefresh()) {
            this.milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
            MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(false);
            notifyDataSetChanged();
        }
    }

    // Returns the group's log id hash, so expanded groups follow their logs across reloads
    public long getGroupId(int groupPosition) {
        return milestoneLogs.get(groupPosition).getId().hashCode();
    }

    // Returns indexs children item to access it from list
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group the list only asks for position 0, so every child id is 0.
        return childPosition;
    }

    public int getGroupCount() {
        if (milestoneLogs == null) return 0;
        return milestoneLogs.size();
    }

    public int getChildrenCount(int groupPosition) {
        // Every log has exactly one child row, its details panel.
        return 1;
    }

    public Object getGroup(int groupPosition) {
        if (this.milestoneLogs == null) return null;
        return milestoneLogs.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        if (this.milestoneLogs == null) return null;
        // The child is the same MilestoneLog as its group; childPosition is ignored.
        return this.milestoneLogs.get(groupPosition);
    }

    /**
     * Ids are stable because getGroupId derives them from the log ids rather than from positions.
     */
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {


        // getMilestone may reload the list; if it still finds nothing, an empty View keeps the
        // list from failing on this row.
        MilestoneLog record = getMilestone(groupPosition);
        if (record == null) return new View(this.activity);
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);

        View childView;
        // A log gets the child layout only when it is not a parent and has a parent group id;
        // parent logs and logs without a group both get the parent layout.
        if (!record.getIsParent() && record.getParentGroupLogId() != null)
            childView = layoutInflater.inflate(R.layout.history_milestone_details_child, null);
        else childView = layoutInflater.inflate(R.layout.history_milestone_details_parent, null);

        LoggedMilestoneDetailsPresentation.setLoggedMilestoneDetailsRecyclerView(record, childView);

        // The left border marks records flagged as having a changed planned value.
        int visibility = record.getIsPlannedChanged() ? View.VISIBLE : View.GONE;
        childView.findViewById(R.id.border_left).setVisibility(visibility);

        return childView;
    }


    /**
     * safely get milestone log by index from list; refreshes the list once if the index is out of range
     */
    private MilestoneLog getMilestone(int groupPosition) {
        // Example: with 3 logs, position 3 is out of range, so the flag is forced on and the list
        // reloaded; if the reload yields 4 or more logs, index 3 is returned, otherwise null.
        if (groupPosition >= 0 && groupPosition < this.milestoneLogs.size())
            return this.milestoneLogs.get(groupPosition);
        else {
            Log.e("MilestoneAdapter", "Invalid index: " + groupPosition + ". Refreshing adapter");
            // Setting the flag first makes refreshHistory actually reload instead of returning
            // early.
            MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(true);
            refreshHistory();
            if (groupPosition >= 0 && groupPosition < this.milestoneLogs.size())
                return this.milestoneLogs.get(groupPosition);
            Log.e("MilestoneAdapter", "Still invalid index after refresh: " + groupPosition);
        }
        return null;
    }

     @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View v, ViewGroup parent) {
         MilestoneLog milestoneLog = getMilestone(groupPosition);
         if (milestoneLog == null) return new View(activity);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE);


        View groupView;
        // Same child-or-parent rule as getChildView, so a group row and its details use matching
        // layouts.
        if (!milestoneLog.getIsParent() && milestoneLog.getParentGroupLogId() != null) {
            groupView = inflater.inflate(R.layout.history_milestone_item_child, null);
            groupView.findViewById(R.id.arl_gallery_image_view).setVisibility(View.GONE);
            setExpanderIcon(isExpanded, groupView);
            HistoryItemChild historyItemChild = new HistoryItemChild(groupView, activity.getResources(), presenter, fm, settings);
            historyItemChild.setOnValueEnteredListener(this);
            historyItemChild.setData(milestoneLog);
            // A clickable row view takes the touch itself, so the list's own group click does not
            // expand logs whose expansion is disabled.
            if (LoggedMilestoneDetailsPresentation.isExpandDisabled(milestoneLog)) {
                groupView.setClickable(true);
            } else {
                groupView.setClickable(false);
            }
            // The helper's resultView is returned rather than groupView itself.
            return historyItemChild.resultView();
        } else {
            groupView = inflater.inflate(R.layout.history_milestone_item_parent, null);
            groupView.findViewById(R.id.arl_gallery_image_view).setVisibility(View.GONE);
            setExpanderIcon(isExpanded, groupView);
            // Only parent rows get the click callback that leads to the milestone screen.
            HistoryItemParent historyItemParent = new HistoryItemParent(groupView, activity.getResources(), presenter, fm, settings, this::OnClickMilestoneLogListener);
            historyItemParent.setOnValueEnteredListener(this);
            historyItemParent.setData(milestoneLog);
            if (LoggedMilestoneDetailsPresentation.isExpandDisabled(milestoneLog)) {
                groupView.setClickable(true);
            } else {
                groupView.setClickable(false);
            }
            return historyItemParent.resultView();
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Detail rows cannot be selected.
        return false;
    }

    @Override
    public void OnClickMilestoneLogListener(MilestoneLog milestoneLog, boolean isEditMode) {
       // Passes the log and the edit-mode flag to the fragment, which handles navigation.
       fragment.navigateMilestonesScreen(milestoneLog, isEditMode);
    }

    @Override
    public void onValueEntered(String recordId, String logCommentEnteredValue) {
        // The list changes only when the presenter reports the comment was saved; a failed save
        // leaves the rows as they are.
        boolean result = presenter.updateLogComment(recordId, logCommentEnteredValue);
        if (result) {
            milestoneLogs = presenter.getMilestoneLogsForCurrentPortCall();
            // The list was just reloaded, so a pending refresh flag is cleared to avoid a second
            // reload.
            MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(false);
            notifyDataSetChanged();
            ((IActivityBase) activity).invalidateSyncButtonState();
        }
    }

    /**
     * Expanded groups show the close icon, collapsed ones the open icon; rows are rebuilt on each
     * getGroupView, so the icon follows the current state.
     */
    private void setExpanderIcon(boolean isExpanded, View groupView) {
        if (isExpanded) {
            LoggedMilestoneDetailsPresentation.getExpanderIconView(groupView).setImageResource(R.drawable.ic_group_close);
        } else {
            LoggedMilestoneDetailsPresentation.getExpanderIconView(groupView).setImageResource(R.drawable.ic_group_open);
        }

    }

    /**
     * Expanding or collapsing a group triggers no extra work here.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

}
