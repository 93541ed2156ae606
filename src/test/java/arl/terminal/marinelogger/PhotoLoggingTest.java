/*
 * Robolectric tests of the photo logging control inside MilestonesActivity, run with native
 * graphics so JPEGs are really encoded and decoded. Each test seeds settings with photo logging on
 * and adds milestone log L1, then opens the activity on that log. It drives the control by
 * clicking its camera or gallery view and hands results back through the shadow activity. Saved
 * photos are read back through MilestoneLogDBRepository, and the count is read from the badge on
 * the control. The tests cover the camera path with rotation, scaling and a description; gallery
 * picks with EXIF time and place and the pick limit; and read-only mode with state kept across
 * recreation.
 */
package arl.terminal.marinelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import arl.terminal.marinelogger.db.MilestoneLogDBRepository;

import com.google.common.util.concurrent.MoreExecutors;
import com.zaldalor.shipping.photologging.ArlPhotoLoggingControl;
import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.photologging.PhotoDetailsActivity;
import com.zaldalor.shipping.photologging.PhotoManager;

import org.joda.time.LocalDateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoLoggingTest {
    private ActivityController<MilestonesActivity> controller;
    private ArlPhotoLoggingControl control;

    @Before
    public void openLogForEditing() {
        // Runs AsyncTask work on the calling thread, so a save finishes before the assertions that
        // follow.
        ShadowPausedAsyncTask.overrideExecutor(MoreExecutors.directExecutor());
        // The fourth flag turns photo logging on; comments are on as well.
        MarineLoggerApplicationTest.insertSettings(true, false, true, true, true, false, false, 60);
        MarineLoggerApplicationTest.insertLog("L1", "PC1", "Arrival", 0, true, null, false, true);
        open(true);
    }

    private void open(boolean isEditMode) {
        // The log id extra picks which log is shown, and the edit-mode extra decides whether
        // photos can be added.
        Intent intent = new Intent().putExtra(MilestonesActivity.milestoneLogIdExtra, "L1").putExtra(MilestonesActivity.editModeExtra, isEditMode);
        controller = Robolectric.buildActivity(MilestonesActivity.class, intent).setup();
        control = controller.get().findViewById(R.id.photo_logging_control);
    }

    /**
     * exifTags must come in tag, value pairs, because an odd count reads past the array end. The
     * pixels are a blank bitmap; only the size and the EXIF tags matter.
     */
    private static File jpeg(File file, int width, int height, String... exifTags) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        for (int i = 0; i < exifTags.length; i += 2) {
            exif.setAttribute(exifTags[i], exifTags[i + 1]);
        }
        // saveAttributes rewrites the file with the tags set above.
        exif.saveAttributes();
        return file;
    }

    private Intent result(int requestCode, int resultCode, Intent data) {
        // Takes the most recent intent started for result, so each call uses up one launch made by
        // a click. It delivers the result under the request code the activity used for that
        // launch.
        Intent started = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(started, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private String badge() {
        TextView amount = control.findViewById(R.id.photo_amount);
        // A hidden badge reads as an empty string.
        return amount.getVisibility() == View.VISIBLE ? amount.getText().toString() : "";
    }

    private List<Photo> saved() {
        return new MilestoneLogDBRepository().getPhotos("L1");
    }

    @Test
    public void cameraPhotoIsSavedUprightWithItsDescription() throws Exception {
        control.findViewById(R.id.arl_camera_image_view).performClick();
        // peek leaves the camera intent queued, so result() can use it later.
        Intent camera = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("arl.terminal.projectcargologger.photo.logging.file.provider", output.getAuthority());

        // Writes the picture the camera would have written: a 3200 by 1600 JPEG with EXIF
        // orientation 6 (rotate 90 degrees clockwise), into the file the control handed to the
        // camera.
        jpeg(PhotoManager.getInstance().getCurrentImageFile(), 3200, 1600, ExifInterface.TAG_ORIENTATION, "6");
        result(99, Activity.RESULT_OK, null);
        assertEquals("1", badge());
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        assertTrue(MarineLoggerApplication.getInstance().getIsNeedHistoryRefresh());
        Photo photo = saved().get(0);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(photo.getPath(), photo.getName()).getPath(), size);
        // Worked case: orientation 6 turns 3200x1600 upright into 1600x3200, and the stored file
        // is 800x1600. So the saved photo is rotated and then halved in each dimension.
        assertEquals(800, size.outWidth);
        assertEquals(1600, size.outHeight);

        // After a save the control opens the details screen. It is peeked here so a later result()
        // can answer it.
        Intent details = shadowOf(controller.get()).peekNextStartedActivityForResult().intent;
        PhotoDetailsActivity detailsScreen = Robolectric.buildActivity(PhotoDetailsActivity.class, details).setup().get();
        assertEquals(0xFF1565C0, ((ColorDrawable) detailsScreen.findViewById(R.id.arl_photo_details_submit).getBackground()).getColor());
        ((EditText) detailsScreen.findViewById(R.id.arl_photo_details_description)).setText("Bow mark");
        detailsScreen.findViewById(R.id.arl_photo_details_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(detailsScreen).getResultCode());
        // The details screen's own result intent carries the description back to the control,
        // which updates the stored photo.
        result(98, Activity.RESULT_OK, shadowOf(detailsScreen).getResultIntent());
        assertEquals("Bow mark", saved().get(0).getDescription());
    }

    @Test
    public void galleryPicksTakeTheirExifTimeAndPlaceWithinTheLimit() throws Exception {
        File dir = controller.get().getCacheDir();
        // EXIF GPS values are degree, minute, second rationals. 54/1, 30/1, 0/1 is 54 + 30/60 =
        // 54.5 north, and 18/1, 36/1, 0/1 is 18.6 east. The DateTimeOriginal text becomes the
        // photo's local timestamp.
        File picked = jpeg(new File(dir, "pick.jpg"), 40, 30, ExifInterface.TAG_DATETIME_ORIGINAL, "2024:05:06 07:08:09",
                ExifInterface.TAG_GPS_LATITUDE, "54/1,30/1,0/1", ExifInterface.TAG_GPS_LATITUDE_REF, "N",
                ExifInterface.TAG_GPS_LONGITUDE, "18/1,36/1,0/1", ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
        control.findViewById(R.id.arl_gallery_image_view).performClick();
        result(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Photo photo = saved().get(0);
        assertEquals(new LocalDateTime(2024, 5, 6, 7, 8, 9), photo.getTimeAndLocation().getTimestamp().toLocalDateTime());
        assertEquals(54.5, photo.getTimeAndLocation().getLatitude(), 1e-4);
        assertEquals(18.6, photo.getTimeAndLocation().getLongitude(), 1e-4);
        // A single pick opens the details screen, as a camera photo does.
        assertEquals(PhotoDetailsActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Several picks arrive as ClipData rather than as the intent's data Uri.
        ClipData two = ClipData.newRawUri("", Uri.fromFile(jpeg(new File(dir, "a.jpg"), 40, 30)));
        two.addItem(new ClipData.Item(Uri.fromFile(jpeg(new File(dir, "b.jpg"), 40, 30))));
        control.findViewById(R.id.arl_gallery_image_view).performClick();
        Intent twoPicks = new Intent();
        twoPicks.setClipData(two);
        result(100, Activity.RESULT_OK, twoPicks);
        assertEquals(3, saved().size());
        assertEquals("3", badge());
        // The two picks are saved at once, without a details screen.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // One item plus ten more makes eleven picks, which is over the limit: an alert is shown
        // and nothing is saved.
        ClipData eleven = ClipData.newRawUri("", Uri.fromFile(picked));
        for (int i = 0; i < 10; i++) {
            eleven.addItem(new ClipData.Item(Uri.fromFile(picked)));
        }
        Intent tooMany = new Intent();
        tooMany.setClipData(eleven);
        control.findViewById(R.id.arl_gallery_image_view).performClick();
        result(100, Activity.RESULT_OK, tooMany);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        control.findViewById(R.id.arl_gallery_image_view).performClick();
        // A cancelled pick saves nothing and leaves the badge as it was.
        result(100, Activity.RESULT_CANCELED, null);
        assertEquals(3, saved().size());
        assertEquals("3", badge());

        // A control built in code, not inflated in the activity, still reads the EXIF location
        // when a result is handed to it directly. It keeps the photo in its own list.
        ArlPhotoLoggingControl withoutProvider = new ArlPhotoLoggingControl(controller.get());
        withoutProvider.handleActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(54.5, withoutProvider.getPhotos().get(0).getTimeAndLocation().getLatitude(), 1e-4);
    }

    @Test
    public void photosComeBackAndTheControlKeepsItsState() {
        List<Photo> photos = new ArrayList<>();
        // 100 photos are enough to push the badge past its cap.
        for (int i = 0; i < 100; i++) {
            photos.add(new Photo("p" + i + ".jpg", "/pictures", new com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation(
                    org.joda.time.DateTime.now(), 18.6, 54.5)));
        }
        new MilestoneLogDBRepository().savePhotos("L1", photos);
        // Reopening outside edit mode makes the control read-only.
        open(false);
        // Counts above 99 show as 99+.
        assertEquals("99+", badge());
        assertFalse(control.findViewById(R.id.arl_camera_image_view).isClickable());
        // The camera view is dimmed to 0.3 alpha and not clickable, and clicking the gallery view
        // starts nothing.
        assertEquals(0.3f, control.findViewById(R.id.arl_camera_image_view).getAlpha(), 1e-6);
        control.findViewById(R.id.arl_gallery_image_view).performClick();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        // After recreation the new control instance still has all 100 photos, the capped badge and
        // the disabled state.
        controller.recreate();
        control = controller.get().findViewById(R.id.photo_logging_control);
        assertEquals(100, control.getPhotos().size());
        assertEquals("99+", badge());
        assertFalse(control.isEnabled());
    }
}
