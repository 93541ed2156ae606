/*
 * Runs a flexible in-app update through Play Core's AppUpdateManager for a host activity, which
 * must implement InstallStateUpdatedListener because every register and unregister call casts it.
 * initAppUpdManager creates the shared static manager, registers the activity and starts the
 * update flow when an update is available. updateCanceled checks the activity result, notifyUser
 * lets the user confirm the install, and unregister detaches the listener. initAppUpdManager must
 * run before any other method.
 */
package com.zaldalor.shipping.ui.controls.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.widget.Toast;

import com.zaldalor.shipping.general.uicontrols.R;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public class ArlAppUpdateManager extends Activity {
    /**
     * Shared by all callers; each initAppUpdManager call replaces it.
     */
    public static AppUpdateManager appUpdateManager;
    public static final int REQUEST_CODE_FLEXIBLE_UPDATE = 17362;

    public static void initAppUpdManager(Activity activity) {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        // The cast throws ClassCastException if the activity is not an
        // InstallStateUpdatedListener.
        appUpdateManager.registerListener((InstallStateUpdatedListener) activity);

        // Listen for success in getting information about an app update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Only UPDATE_AVAILABLE starts a flow; any other availability state is ignored.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // Request a flexible update.
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) requestUpdate(appUpdateInfo, activity);
            }
        });
    }

    private static void requestUpdate(AppUpdateInfo appUpdateInfo, Activity activity) {
        try {
            // The request code lets updateCanceled recognise this flow's result.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, REQUEST_CODE_FLEXIBLE_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            // A failed launch is rethrown unchecked from inside the success listener.
            throw new RuntimeException(e);
        }
    }

    public static void notifyUser(final Activity activity, final int icon) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.in_app_updates_restart_dialog_title)
                .setIcon(icon)
                .setMessage(R.string.in_app_updates_restart_dialog_message)
                .setPositiveButton(R.string.in_app_updates_restart_dialog_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Completes the downloaded update, then detaches the listener.
                        appUpdateManager.completeUpdate();
                        appUpdateManager.unregisterListener((InstallStateUpdatedListener) activity);
                    }
                })
                .setCancelable(true);

        dialog.show();
    }

    public static void updateCanceled(int requestCode, int resultCode, Activity activity) {
        // RESULT_OK is inherited from Activity; any other result for this request code, such as
        // RESULT_CANCELED, shows the toast.
        if (requestCode == REQUEST_CODE_FLEXIBLE_UPDATE && resultCode != RESULT_OK)
            Toast.makeText(activity, R.string.in_app_updates_update_cancel_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws NullPointerException if initAppUpdManager has not set the manager.
     */
    public static void unregister(Activity activity) {
        appUpdateManager.unregisterListener((InstallStateUpdatedListener) activity);
    }
}
