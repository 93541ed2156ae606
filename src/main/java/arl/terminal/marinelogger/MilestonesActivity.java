/*
 * Shows one milestone log, chosen by the id in the launch intent, and lets the user attach photos
 * to it. onCreate loads the log from MilestoneLogDBRepository and fills its text views, using
 * HistoryAdapterPresenter only to format the time. Photo taking is enabled only when the intent
 * asks for edit mode and the stored settings allow photo logging. Each successful photo result
 * replaces the log's stored photos and flags the history for a refresh. Camera and gallery results
 * come back through onActivityResult to the photo control.
 */
package arl.terminal.marinelogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.MilestoneLog;
import arl.terminal.marinelogger.domain.entities.Setting;
import arl.terminal.marinelogger.ui.presenters.HistoryAdapterPresenter;

import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;

/**
 * One milestone log: its name, time and comment, and its photos, which can be added in edit mode
 * when the settings allow photo logging.
 */
public class MilestonesActivity extends Activity {
    /**
     * These are the intent extra keys. HistoryMilestonesFragment.navigateMilestonesScreen sets
     * both when it opens this screen.
     */
    public static final String milestoneLogIdExtra = "milestoneLogId";
    public static final String editModeExtra = "isEditMode";
    /**
     * At most this many pictures can be picked from the gallery at once.
     */
    private static final int galleryImageLimit = 10;
    private final MilestoneLogDBRepository repository = new MilestoneLogDBRepository();
    private ArlPhotoLoggingControl photoLoggingControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_milestones);
        String logId = getIntent().getStringExtra(milestoneLogIdExtra);
        // getLog returns null for an unknown id, and the lines below would then throw. The intent
        // must therefore carry the id of an existing log.
        MilestoneLog milestoneLog = repository.getLog(logId);

        ((TextView) findViewById(R.id.milestone_name)).setText(milestoneLog.getMilestoneName());
        ((TextView) findViewById(R.id.log_time)).setText(new HistoryAdapterPresenter(getResources(), null).getLogTimeText(milestoneLog));
        ((TextView) findViewById(R.id.log_comment)).setText(milestoneLog.getComment());

        Setting settings = MarineLoggerApplication.getInstance().getSettings();
        // Both conditions must hold. A missing extra means view mode, and with no stored settings
        // photo taking stays off.
        boolean canTakePhotos = getIntent().getBooleanExtra(editModeExtra, false) && settings != null && settings.isAllowPhotoLogging();
        photoLoggingControl = findViewById(R.id.photo_logging_control);
        photoLoggingControl.setEnabled(canTakePhotos);
        photoLoggingControl.setGalleryEnabled(canTakePhotos);
        // In view mode the gallery picker is hidden, not just disabled.
        photoLoggingControl.findViewById(R.id.arl_gallery_image_view).setVisibility(canTakePhotos ? View.VISIBLE : View.GONE);
        photoLoggingControl.setImageLimit(galleryImageLimit);
        // The log id travels as meta info and comes back in the callback result, where it names
        // the log to save the photos under.
        photoLoggingControl.setMetaInfo(logId);
        // Photos are loaded from the database only on a fresh start, not when the activity is
        // recreated.
        if (savedInstanceState == null) {
            photoLoggingControl.setPhotos(repository.getPhotos(logId));
        }
        photoLoggingControl.setPhotoLoggingCallback(result -> {
            if (result.isSuccess()) {
                // The control's whole current list is written, replacing the stored photos and
                // marking the log as not synced.
                repository.savePhotos(result.getMetaInfo().toString(), photoLoggingControl.getPhotos());
                // The application is flagged so that the history list is reloaded.
                MarineLoggerApplication.getInstance().setIsNeedHistoryRefresh(true);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is forwarded so the photo control can handle replies to requests it started.
        photoLoggingControl.handleActivityResult(requestCode, resultCode, data);
    }
}
