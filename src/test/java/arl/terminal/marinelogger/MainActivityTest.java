/*
 * Robolectric tests of how MainActivity handles flexible in-app updates, driven through a
 * FakeAppUpdateManager from the Play Core testing library. Setup launches the activity, puts the
 * fake into ArlAppUpdateManager's static appUpdateManager field and registers the activity as the
 * fake's listener. downloadUpdate then takes the fake through an available update, the user's
 * acceptance and a finished download. One test checks the downloaded-update dialog and that
 * accepting it shows the install splash. The other checks the cancel toast, and that a destroyed
 * activity no longer reacts to a finished download.
 */
package arl.terminal.marinelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.zaldalor.shipping.ui.controls.dialogs.ArlAppUpdateManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private FakeAppUpdateManager fakeUpdates;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so its launch work is done
        // before each test; the log file checked in the first test is one result of that work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fakeUpdates = new FakeAppUpdateManager(controller.get());
        // The fake goes into the shared static field only after launch, so from here on the
        // activity's code and these tests reach the same fake. The activity was built before the
        // fake existed, so it is registered by hand on the next line.
        ArlAppUpdateManager.appUpdateManager = fakeUpdates;
        fakeUpdates.registerListener(controller.get());
    }

    private void downloadUpdate() {
        // Each call below matches one stage of a flexible update. The final idle runs the
        // main-looper work posted by the install-state callbacks, so any dialog exists by the time
        // this returns.
        fakeUpdates.setUpdateAvailable(VERSION_AHEAD);
        fakeUpdates.startUpdateFlowForResult(fakeUpdates.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, controller.get(),
                ArlAppUpdateManager.REQUEST_CODE_FLEXIBLE_UPDATE);
        fakeUpdates.userAcceptsUpdate();
        fakeUpdates.downloadStarts();
        fakeUpdates.downloadCompletes();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One above the installed version code, so the fake reports a newer version as available.
     */
    private static final int VERSION_AHEAD = BuildConfig.VERSION_CODE + 1;

    @Test
    public void startsServicesAndCompletesADownloadedUpdate() {
        assertTrue(new File(controller.get().getExternalFilesDir(""), ".system/timeAndLocation.log").isFile());
        downloadUpdate();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update downloaded", shadowOf(dialog).getTitle());
        // The idle after the click lets the positive button's action reach the fake before the
        // splash check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fakeUpdates.isInstallSplashScreenVisible());
    }

    @Test
    public void cancelledUpdateToastAndUnregisterOnDestroy() {
        // 12 is not the flexible-update request code, so a cancelled result for it must not raise
        // a toast.
        controller.get().onActivityResult(12, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        controller.get().onActivityResult(ArlAppUpdateManager.REQUEST_CODE_FLEXIBLE_UPDATE, Activity.RESULT_CANCELED, null);
        assertEquals("The update was cancelled", ShadowToast.getTextOfLatestToast());

        // After destroy the activity must stop listening: a full download afterwards leaves no
        // alert dialog behind.
        controller.pause().stop().destroy();
        downloadUpdate();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
