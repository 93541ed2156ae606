/*
 * Hosts the history fragment under a sync button and connects the activity to in-app update
 * handling. onCreate starts the application's services, registers with the update manager, and
 * adds HistoryMilestonesFragment only on a fresh start. Each time the screen returns, onResume
 * calls invalidateSyncButtonState, which reads the current port call's sync state from the
 * database again. Update events reach the activity through onStateUpdate and onActivityResult, and
 * both are handed to the update manager. The activity unregisters from the manager in onDestroy.
 */
package arl.terminal.marinelogger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import arl.terminal.marinelogger.common.interfaces.IActivityBase;
import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.PortCall;
import arl.terminal.marinelogger.ui.view.history.HistoryMilestonesFragment;

import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.zaldalor.shipping.ui.controls.dialogs.ArlAppUpdateManager;

/**
 * The launcher: the history of the current port call under a sync button that tells whether it
 * has changes not synced yet.
 */
public class MainActivity extends Activity implements IActivityBase, InstallStateUpdatedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MarineLoggerApplication.getInstance().startServices();
        ArlAppUpdateManager.initAppUpdManager(this);
        // The fragment is added only on a fresh start. After recreation the fragment manager has
        // already restored the fragment into the container, so adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.history_container, new HistoryMilestonesFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateSyncButtonState();
    }

    @Override
    public void invalidateSyncButtonState() {
        PortCall portCall = MarineLoggerApplication.getInstance().getCurrentPortCall();
        // With no current port call the repository is never queried, so the button shows as
        // synced.
        boolean notSynced = portCall != null && new MilestoneLogDBRepository().hasNotSyncedLogs(portCall.getId());
        Button syncButton = findViewById(R.id.sync_button);
        // The button can be pressed only while the port call has logs with synced = 0.
        syncButton.setEnabled(notSynced);
        syncButton.setText(notSynced ? R.string.sync_button_not_synced : R.string.sync_button_synced);
    }

    @Override
    public void onStateUpdate(InstallState state) {
        // Only a finished download prompts the user; every other install state is ignored here.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            ArlAppUpdateManager.notifyUser(this, android.R.drawable.stat_sys_download_done);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the update manager along with its request and result
        // codes.
        ArlAppUpdateManager.updateCanceled(requestCode, resultCode, this);
    }

    @Override
    protected void onDestroy() {
        // This call pairs with initAppUpdManager in onCreate and runs before the activity is torn
        // down.
        ArlAppUpdateManager.unregister(this);
        super.onDestroy();
    }
}
