/*
 * Base class of the history rows: it binds one MilestoneLog to a row view. setData fills the name,
 * time and comment and loads the log's photos through the presenter into the row's photo control.
 * When the settings allow comments, it also wires a comment action that opens a text dialog
 * prefilled with the current comment. The entered text goes to the listener set through
 * setOnValueEnteredListener. HistoryItemParent adds tap handling on top of this binding.
 */
package arl.terminal.marinelogger.ui.view.history;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import arl.terminal.marinelogger.R;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;

import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.ui.controls.dialogs.ArlTextualInputDialog;

/**
 * A history row: the log's name, time and comment, its photo count, and the comment action when
 * the settings allow comments.
 */
abstract class HistoryItem {
    /**
     * Package-visible so that subclasses can attach their own click handlers to the row.
     */
    final View view;
    private final Resources resources;
    private final HistoryAdapterPresenter presenter;
    private final FragmentManager fragmentManager;
    private final Setting settings;
    /**
     * Null until setOnValueEnteredListener is called.
     */
    private ArlTextualInputDialog.OnValueEnteredListener onValueEnteredListener;

    HistoryItem(View view, Resources resources, HistoryAdapterPresenter presenter, FragmentManager fragmentManager, Setting settings) {
        this.view = view;
        this.resources = resources;
        this.presenter = presenter;
        this.fragmentManager = fragmentManager;
        this.settings = settings;
    }

    /**
     * Who gets the comment entered through the comment action.
     */
    public void setOnValueEnteredListener(ArlTextualInputDialog.OnValueEnteredListener onValueEnteredListener) {
        this.onValueEnteredListener = onValueEnteredListener;
    }

    /**
     * Can run again for a reused view; every text, photo list and the comment action's visibility
     * are set anew each time.
     */
    public void setData(MilestoneLog milestoneLog) {
        ((TextView) view.findViewById(R.id.milestone_name)).setText(milestoneLog.getMilestoneName());
        ((TextView) view.findViewById(R.id.log_time)).setText(presenter.getLogTimeText(milestoneLog));
        ((TextView) view.findViewById(R.id.log_comment)).setText(milestoneLog.getComment());
        ((ArlPhotoLoggingControl) view.findViewById(R.id.photo_logging_control)).setPhotos(presenter.getPhotos(milestoneLog));

        View commentAction = view.findViewById(R.id.comment_action);
        // The action is hidden when there is no Setting as well as when comments are switched off.
        if (settings != null && settings.isAllowMilestonesComments()) {
            commentAction.setVisibility(View.VISIBLE);
            commentAction.setOnClickListener(v -> {
                // The dialog gets the log id, a title, and the current comment as its starting
                // text.
                ArlTextualInputDialog dialog = ArlTextualInputDialog.newInstance(milestoneLog.getId(),
                        resources.getString(R.string.comment_dialog_title), milestoneLog.getComment());
                // The field is read when the action is tapped, so a listener set after setData is
                // still used; if none was set, the dialog gets null.
                dialog.setOnValueEnteredListener(onValueEnteredListener);
                dialog.show(fragmentManager, ArlTextualInputDialog.class.getSimpleName());
            });
        } else {
            commentAction.setVisibility(View.GONE);
        }
    }

    public View resultView() {
        return view;
    }
}
