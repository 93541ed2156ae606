package arl.terminal.marinelogger.ui.view.history;

import android.app.FragmentManager;
import android.content.res.Resources;
import android.view.View;

import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;

/**
 * The row of a log that belongs to a parent log's group.
 */
public class HistoryItemChild extends HistoryItem {

    public HistoryItemChild(View view, Resources resources, HistoryAdapterPresenter presenter, FragmentManager fragmentManager, Setting settings) {
        super(view, resources, presenter, fragmentManager, settings);
    }
}
