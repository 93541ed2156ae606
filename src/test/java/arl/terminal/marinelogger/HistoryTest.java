/*
 * Robolectric tests of the main screen's history list for the current port call. showHistory seeds
 * settings, a photo for C1 and three logs, P1 and C1 in port call PC1 with C1 referring to P1, and
 * X1 in PC2. It then starts MainActivity and drains the main looper so rows exist. The tests cover
 * the rows shown, their badges and expander icons, saving a comment through the dialog, rows
 * opening MilestonesActivity, and logs inserted while paused appearing only after a flagged
 * refresh.
 */
package arl.terminal.marinelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.PortCall;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private ActivityController<MainActivity> controller;
    private ExpandableListView list;

    @Before
    public void showHistory() {
        MarineLoggerApplicationTest.insertSettings(true, false, true, true, true, false, false, 60);
        // Before the logs: saving photos marks a log as not synced.
        new MilestoneLogDBRepository().savePhotos("C1", Collections.singletonList(
                new Photo("hold.jpg", "/pictures", new TimeAndLocation(DateTime.now(), 18.6, 54.5))));
        MarineLoggerApplicationTest.insertLog("P1", "PC1", "Cargo operations", 1_000_000, true, null, true, true);
        MarineLoggerApplicationTest.insertLog("C1", "PC1", "Start of cargo", 2_000_000, false, "P1", false, true);
        // X1 belongs to PC2, so with PC1 current it must not be listed; the group count of 2
        // relies on that.
        MarineLoggerApplicationTest.insertLog("X1", "PC2", "Arrival", 500_000, false, null, false, true);
        // Set before the activity is built, so the history loaded at setup is already limited to
        // PC1.
        MarineLoggerApplication.getInstance().setCurrentPortCall(new PortCall("PC1"));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = (ExpandableListView) controller.get().getFragmentManager().findFragmentById(R.id.history_container).getView();
        // Runs the work posted to the main looper, such as list layout, before the tests read
        // child views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int group) {
        // getChildAt indexes visible children, so this relies on the list being scrolled to the
        // top, where flat position and child index coincide.
        return list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)));
    }

    private String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // Hidden or gone text views count as empty, so a badge that is not shown compares equal to
        // "".
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "";
    }

    private int expanderIcon(int group) {
        // Reads which drawable resource the expander icon was created from, which tells the open
        // icon from the close one.
        return shadowOf(((ImageView) row(group).findViewById(R.id.expander_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsDetailsAndBadgesOfTheCurrentPortCall() {
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Cargo operations", text(row(0), R.id.milestone_name));
        assertNotNull(row(0).findViewById(R.id.edit_action));
        assertEquals("Start of cargo", text(row(1), R.id.milestone_name));
        assertNull(row(1).findViewById(R.id.edit_action));
        // P1 got no photo, so its badge is hidden, while C1 got the single photo saved in setup
        // and shows 1.
        assertEquals("", text(row(0), R.id.photo_amount));
        assertEquals("1", text(row(1), R.id.photo_amount));
        assertEquals(R.drawable.ic_group_open, expanderIcon(1));

        // With both groups expanded, flat positions become P1 row 0, P1 details 1, C1 row 2, C1
        // details 3, which the child indexes below rely on.
        list.expandGroup(1);
        list.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_group_close, expanderIcon(1));
        View parentDetails = list.getChildAt(1);
        View childDetails = list.getChildAt(3);
        assertEquals(View.VISIBLE, parentDetails.findViewById(R.id.border_left).getVisibility());
        assertEquals(View.GONE, childDetails.findViewById(R.id.border_left).getVisibility());
        // The child's details are indented further than the parent's and lose the left border.
        assertTrue(childDetails.getPaddingLeft() > parentDetails.getPaddingLeft());
        RecyclerView details = childDetails.findViewById(R.id.details_recycler_view);
        assertEquals(1, details.getAdapter().getItemCount());
    }

    @Test
    public void enteredCommentIsSavedShownAndMarksTheSyncButton() {
        Button sync = controller.get().findViewById(R.id.sync_button);
        // Disabled at the start, so the enabled button at the end can only come from saving the
        // comment.
        assertFalse(sync.isEnabled());
        row(1).findViewById(R.id.comment_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up by the tag the screen shows the dialog with.
        DialogFragment dialogFragment = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("ArlTextualInputDialog");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Hold 2 first");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Checked both in the database and in the refreshed row, then through the sync button
        // state.
        assertEquals("Hold 2 first", new MilestoneLogDBRepository().getLog("C1").getComment());
        assertEquals("Hold 2 first", text(row(1), R.id.log_comment));
        assertTrue(sync.isEnabled());
    }

    @Test
    public void parentTapViewsAndEditActionEditsTheLog() {
        row(0).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // intent from the edit action.
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MilestonesActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("P1", view.getStringExtra(MilestonesActivity.milestoneLogIdExtra));
        // Default true makes the check fail if the extra is missing instead of passing on the
        // default; the later check uses false for the same reason.
        assertFalse(view.getBooleanExtra(MilestonesActivity.editModeExtra, true));

        row(0).findViewById(R.id.edit_action).performClick();
        assertTrue(shadowOf(controller.get()).getNextStartedActivity().getBooleanExtra(MilestonesActivity.editModeExtra, false));
    }

    @Test
    public void logsAddedWhileAwayShowAfterTheRefresh() {
        // While paused, the inserted P2 does not change the group count, which stays 2.
        controller.pause();
        MarineLoggerApplicationTest.insertLog("P2", "PC1", "Departure", 3_000_000, false, null, false, false);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Departure", text(list.getExpandableListAdapter().getGroupView(2, false, null, list), R.id.milestone_name));
        assertFalse(list.getExpandableListAdapter().getGroupView(7, false, null, list) instanceof android.view.ViewGroup);

        MarineLoggerApplicationTest.insertLog("P3", "PC1", "Pilot off", 4_000_000, false, null, false, false);
        // The refresh flag is set before resume, so resume reloads the list; P3 lands at group 3
        // after P1, C1 and P2, following times 1,000,000, 2,000,000, 3,000,000 and 4,000,000.
        MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(true);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pilot off", ((MilestoneLog) list.getExpandableListAdapter().getGroup(3)).getMilestoneName());
        // After the refresh the sync button is enabled.
        assertTrue(((Button) controller.get().findViewById(R.id.sync_button)).isEnabled());
    }
}
