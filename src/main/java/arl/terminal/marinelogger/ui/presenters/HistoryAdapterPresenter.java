package arl.terminal.marinelogger.ui.presenters;

import android.content.res.Resources;

import arl.terminal.marinelogger.MarineLoggerApplication;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.domain.entities.Setting;

import com.zaldalor.shipping.photologging.Photo;

import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads and changes what the history list shows.
 */
public class HistoryAdapterPresenter {
    private final Resources resources;
    private final MilestoneLogDBRepository repository = new MilestoneLogDBRepository();

    /**
     * The rows read the settings themselves; the presenter needs none of them.
     */
    public HistoryAdapterPresenter(Resources resources, Setting settings) {
        this.resources = resources;
    }

    /**
     * Empty when there is no current port call.
     */
    public List<MilestoneLog> getMilestoneLogsForCurrentPortCall() {
        PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
        if (portCall == null) {
            return new ArrayList<>();
        }
        return repository.getLogsForPortCall(portCall.getId());
    }

    /**
     * The log's time in the device's locale and time zone.
     */
    public String getLogTimeText(MilestoneLog milestoneLog) {
        return milestoneLog.getLogTime()
                .toString(DateTimeFormat.mediumDateTime().withLocale(resources.getConfiguration().getLocales().get(0)));
    }

    public List<Photo> getPhotos(MilestoneLog milestoneLog) {
        return repository.getPhotos(milestoneLog.getId());
    }

    /**
     * Saves the comment and marks the log as not synced; true on success.
     */
    public boolean updateLogComment(String recordId, String value) {
        return repository.updateComment(recordId, value);
    }
}
