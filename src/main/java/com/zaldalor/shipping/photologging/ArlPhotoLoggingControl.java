/*
 * Adds photos to an in-memory list from the camera or the gallery, and shows a camera icon with a
 * count badge for that list. Clicks on the camera or gallery icon start an external activity. The
 * host activity must forward each result to handleActivityResult. Camera results are handled right
 * away on the calling thread. Gallery and photo-details results run in ProcessPhotoTask. Each new
 * photo is resized through the PhotoManager singleton, given a time and location, and added to
 * photos while photoAmount is kept equal to the list size. The outcome goes to the registered
 * PhotoLoggingCallback.
 */
package com.zaldalor.shipping.photologging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.zaldalor.shipping.photologging.photoLoggingResponse.ExtendedResponse;
import com.zaldalor.shipping.photologging.photoLoggingResponse.PhotoLoggingResponse;
import com.zaldalor.shipping.photologging.photoLoggingResponse.PhotoLoggingResponseType;
import com.zaldalor.shipping.photologging.timeAndLocation.ExifTimeAndLocationProvider;
import com.zaldalor.shipping.photologging.timeAndLocation.ITimeAndLocationProvider;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Compound view with a camera icon, a gallery icon and a photo-count badge. The host activity must
 * pass its activity results to handleActivityResult with request codes 99 (camera), 100 (gallery)
 * and 98 (photo details).
 */
public class ArlPhotoLoggingControl extends ConstraintLayout
{
    /**
     * Alpha that refresh applies to the camera icon while isEnabled is false; otherwise the icon
     * is fully opaque.
     */
    private static final float disabledAlpha = .3f;
    /**
     * OVER_LIMIT, IN_LIMIT and NO_DATA_ABOUT_LIMIT are returned by checkAmountOfSelectedImages.
     * When a gallery pick fails the limit check, the code is put in the response's last argument,
     * where a normal response carries resultCode. onPostExecute compares that value with
     * OVER_LIMIT.
     */
    public static final int OVER_LIMIT = 200;
    static final int IN_LIMIT = 201;
    public static final int NO_DATA_ABOUT_LIMIT = 202;
    /**
     * Created in initialize and used only by addNewPhoto, for photos copied from the gallery.
     */
    ExifTimeAndLocationProvider exifTimeAndLocationProvider;
    /**
     * Built by reflection from the timeAndLocationProvider XML attribute and null when the
     * attribute is absent. requestOpenCamera refuses to run without it, and addNewPhoto falls back
     * to the current time at 0.0, 0.0.
     */
    private ITimeAndLocationProvider timeAndLocationProvider;
    /**
     * photos and photoAmount are kept in step. addNewPhoto inserts at index photoAmount and then
     * increments it. setPhotos and onRestoreInstanceState reset the count from the list size.
     * onPhotoSubmitted treats index photoAmount - 1 as the most recently added photo.
     */
    private List<Photo> photos = new ArrayList<>();
    /**
     * Authority passed to FileProvider.getUriForFile when the camera output URI is built.
     */
    private String fileProviderAuthorities;
    private Integer photoAmount = 0;

    /**
     * Opaque value that is not interpreted here; it is copied into every PhotoLoggingResponse sent
     * to the callback.
     */
    private Object metaInfo;
    private PhotoLoggingCallback callback;

    /**
     * Stored here instead of in View's own enabled state. isEnabled() returns it, refresh applies
     * it to the camera icon, and the gallery click handler checks it at click time.
     */
    private boolean isEnabled;
    private boolean isGalleryEnabled;
    private Integer photoDetailsScreenBackgroundId;
    private int photoDetailsScreenSubmitButtonColor;
    /**
     * Maximum number of items allowed in a multi-item gallery pick. Both
     * checkAmountOfSelectedImages and imageLimitDialog unbox it, so it needs a value before a
     * multi-item gallery result arrives.
     */
    private Integer imageLimit;

    /**
     * Receives a response once per camera result, straight from handleActivityResult. For gallery
     * and details results it is called from onPostExecute on the UI thread.
     */
    public interface PhotoLoggingCallback
    {
        void onPhotoLoggingResult(PhotoLoggingResponse result);
    }

    public ArlPhotoLoggingControl(Context context)
    {
        super(context);
        initialize(context, null);
    }

    public ArlPhotoLoggingControl(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ArlPhotoLoggingControl(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * The order matters. The layout is inflated first because refresh and the listener setup look
     * up child views. Attributes are read next so that refresh and the camera listener see the
     * configured isEnabled.
     */
    private void initialize(Context context, AttributeSet attrs)
    {
        View.inflate(context, R.layout.arl_photo_logging, this);

        initializeFromAttributes(context, attrs);

        refresh();
        initializeOnClickListener();

        fileProviderAuthorities = getFileProviderAuthoritiesString(context);
        exifTimeAndLocationProvider = new ExifTimeAndLocationProvider();
    }

    /**
     * Wraps the superclass state under "instanceState" and adds this view's fields to a Bundle,
     * which onRestoreInstanceState unpacks. Each Photo is stored through putParcelableArrayList,
     * so Photo must be Parcelable. photoDetailsScreenBackgroundId, imageLimit, photoAmount and the
     * provider are not stored.
     */
    @Override
    protected Parcelable onSaveInstanceState()
    {
        super.onSaveInstanceState();
        Bundle bundleState = new Bundle();
        bundleState.putParcelable("instanceState", super.onSaveInstanceState());
        bundleState.putParcelableArrayList("photos", new ArrayList<>(photos));
        bundleState.putBoolean("isEnabled", isEnabled);
        bundleState.putBoolean("isGalleryEnabled", isGalleryEnabled);
        bundleState.putInt("photoDetailsScreenSubmitButtonColor", photoDetailsScreenSubmitButtonColor);
        // metaInfo is kept only as its string form
        bundleState.putString("metaInfo", metaInfo == null ? null : metaInfo.toString());
        bundleState.putString("fileProviderAuthorities", fileProviderAuthorities);
        return bundleState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        // A state that is not a Bundle is passed unchanged to the superclass.
        if (state instanceof Bundle)
        {
            Bundle bundleState = (Bundle) state;
            photos = bundleState.getParcelableArrayList("photos");
            if (photos == null)
            {
                photos = new ArrayList<>();
            }
            // Recomputed from the restored list so the badge and the description index match the
            // list.
            photoAmount = photos.size();
            isEnabled = bundleState.getBoolean("isEnabled");
            isGalleryEnabled = bundleState.getBoolean("isGalleryEnabled");
            photoDetailsScreenSubmitButtonColor = bundleState.getInt("photoDetailsScreenSubmitButtonColor");
            // metaInfo comes back as a String even if a different object was set before saving.
            metaInfo = bundleState.getString("metaInfo");
            fileProviderAuthorities = bundleState.getString("fileProviderAuthorities");
            // Replaces the Bundle with the nested superclass state, because the superclass expects
            // the state it produced itself.
            state = bundleState.getParcelable("instanceState");
            refresh();
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Updates this class's own flag, and refresh then sets the camera icon's clickability and
     * alpha. A camera click listener is only attached in initializeOnClickListener, when the view
     * is enabled at construction.
     */
    @Override
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
        refresh();
    }

    @Override
    public boolean isEnabled()
    {
        return isEnabled;
    }

    public void setGalleryEnabled(boolean isGalleryEnabled)
    {
        this.isGalleryEnabled = isGalleryEnabled;
    }

    public boolean isGalleryEnabled()
    {
        return isGalleryEnabled;
    }

    public void setPhotoDetailsScreenBackgroundId(Integer photoDetailsScreenBackgroundId)
    {
        this.photoDetailsScreenBackgroundId = photoDetailsScreenBackgroundId;
    }

    public Integer getPhotoDetailsScreenBackgroundId()
    {
        return photoDetailsScreenBackgroundId;
    }

    public void setPhotoDetailsScreenSubmitButtonColor(int photoDetailsScreenSubmitButtonColor)
    {
        this.photoDetailsScreenSubmitButtonColor = photoDetailsScreenSubmitButtonColor;
    }

    public int getPhotoDetailsScreenSubmitButtonColor()
    {
        return photoDetailsScreenSubmitButtonColor;
    }

    /**
     * A null argument becomes an empty list. The given list is kept by reference, so later
     * additions and descriptions change the caller's list. getPhotos returns that same live list.
     */
    public void setPhotos(List<Photo> photos)
    {
        if (photos == null)
        {
            photos = new ArrayList<>();
        }
        this.photos = photos;
        photoAmount = photos.size();
        refresh();
    }

    public List<Photo> getPhotos()
    {
        return photos;
    }

    public void setMetaInfo(Object metaInfo)
    {
        this.metaInfo = metaInfo;
    }

    public Object getMetaInfo()
    {
        return metaInfo;
    }

    public ITimeAndLocationProvider getTimeAndLocationProvider()
    {
        return timeAndLocationProvider;
    }

    /**
     * Redraws the camera icon and badge from photoAmount. For example, 5 shows the full icon with
     * "5". 150 shows the full icon with "99+" at text size 14. 0 hides the badge and shows the
     * empty icon. The camera icon's clickability and alpha always follow isEnabled.
     */
    public void refresh()
    {
        ImageView cameraImageView = getCameraIcon();
        TextView photoAmountView = getPhotoAmountView();
        if (photoAmount != 0 && photoAmount < 100)
        {
            cameraImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_full));
            photoAmountView.setVisibility(View.VISIBLE);
            photoAmountView.setText(String.format(Locale.US, "%d", photoAmount));
        }
        else if (photoAmount > 99)
        {
            cameraImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_full));
            photoAmountView.setVisibility(VISIBLE);
            photoAmountView.setText(String.format(Locale.US, "%d", photoAmount));
            photoAmountView.setTextSize(14);
            photoAmountView.setText("99+");
        }
        else
        {
            cameraImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_camera_empty));
            photoAmountView.setVisibility(View.GONE);
        }

        cameraImageView.setClickable(isEnabled);
        cameraImageView.setAlpha(isEnabled ? 1 : disabledAlpha);
    }

    /**
     * Called from ProcessPhotoTask.doInBackground for request 98. It attaches the returned
     * description to the last added photo, the one the details screen was opened for. It fails
     * when the result is not OK, data is null, or there are no photos.
     */
    ExtendedResponse onPhotoSubmitted(int resultCode, Intent data)
    {
        if (data != null && resultCode == Activity.RESULT_OK)
        {
            String description = data.getStringExtra(PhotoDetailsActivity.descriptionExtra);
            if (!photos.isEmpty() && photoAmount != 0)
            {
                photos.get(photoAmount - 1).setDescription(description);
                return new ExtendedResponse(true, null);
            }
        }
        return new ExtendedResponse(false, null);
    }

    /**
     * requestOpenCamera already made PhotoManager's current image file the camera's output target.
     * This method resizes and rotates that file in place, records it under the pictures directory
     * by file name, and opens the details screen. The details result then comes back as request
     * 98.
     */
    private ExtendedResponse onPhotoCreatedByCamera(int resultCode)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return new ExtendedResponse(false, null);
        }

        ExtendedResponse response = PhotoManager.getInstance().resizeRotateAndSaveBitmap();
        if (!response.isSuccess())
        {
            return response;
        }

        File storageFile = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        if (storageFile == null)
        {
            return new ExtendedResponse(false, "There is no external files directory");
        }

        String photoName = PhotoManager.getInstance().getCurrentImageFile().getName();
        String photoPath = storageFile.getAbsolutePath();

        addNewPhoto(photoName, photoPath, false);
        openPhotoConfirmation(photoName, photoPath);

        return new ExtendedResponse(true, null);
    }

    /**
     * Runs on the ProcessPhotoTask background thread. Multiple selections arrive in ClipData, and
     * a single one arrives in getData. Each URI is copied into the pictures directory, made
     * PhotoManager's current file, resized and added. The first failure returns immediately, and
     * photos added before it stay in the list. The details screen opens only for a single image;
     * for example, picking 3 images adds 3 photos and opens no screen.
     */
    private ExtendedResponse onPhotoAddedFromGallery(int resultCode, Intent data)
    {
        if (resultCode != Activity.RESULT_OK)
        {
            return new ExtendedResponse(false, null);
        }

        ArrayList<Uri> imageUris = new ArrayList<>();
        if (data.getClipData() != null)
        {
            ClipData clipData = data.getClipData();
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++)
            {
                imageUris.add(clipData.getItemAt(i).getUri());
            }
        }
        else
        {
            // single image selected
            imageUris.add(data.getData());
        }

        for (Uri imagePath : imageUris)
        {
            // Copy the picked content into the app's pictures directory under its display name
            String fileName = new File(getFileName(imagePath)).getName();
            if (fileName.isEmpty() || fileName.equals(".") || fileName.equals(".."))
            {
                return new ExtendedResponse(false, "Invalid file name");
            }

            // A file with the same name already in the directory is overwritten, because
            // FileOutputStream truncates an existing file.
            File file = new File(getContext().getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES), fileName);

            try
            {
                // An IOException from opening or copying ends the loop and reports its message as
                // the error.
                copy(imagePath, file);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return new ExtendedResponse(false, e.getMessage());
            }

            PhotoManager.getInstance().setCurrentImageFile(file);
            ExtendedResponse response = PhotoManager.getInstance().resizeRotateAndSaveBitmap();
            if (!response.isSuccess())
            {
                return response;
            }

            File storageFile = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if (storageFile == null)
            {
                return new ExtendedResponse(false, "There is no external files directory");
            }

            String photoName = PhotoManager.getInstance().getCurrentImageFile().getName();
            String photoPath = storageFile.getAbsolutePath();

            addNewPhoto(photoName, photoPath, true);

            if (imageUris.size() == 1)
            {
                openPhotoConfirmation(photoName, photoPath);
            }
        }

        return new ExtendedResponse(true, null);
    }

    /**
     * Copies in 1024-byte chunks until read returns a non-positive count, which is -1 at the end
     * of the stream. Try-with-resources closes both streams, even when an exception is thrown.
     */
    public void copy(Uri imagePath, File file) throws IOException
    {
        try (InputStream inputStream = getContext().getContentResolver().openInputStream(imagePath); OutputStream outputStream = new FileOutputStream(file))
        {
            int read;
            byte[] buffer = new byte[1024];
            while ((read = inputStream.read(buffer)) > 0)
            {
                outputStream.write(buffer, 0, read);
            }
        }
    }

    /**
     * For content URIs, uses DISPLAY_NAME from the first row of the content resolver query. If
     * there is no such name, or the URI has another scheme, it uses the text after the last '/' of
     * the URI path. For example, a path of /storage/pics/img1.jpg gives "img1.jpg".
     */
    public String getFileName(Uri uri)
    {
        String result = null;
        if (uri.getScheme().equals("content"))
        {
            Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);

            if (cursor != null)
            {
                try
                {
                    if (cursor.moveToFirst())
                    {
                        result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
        }

        if (result == null)
        {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1)
            {
                result = result.substring(cut + 1);
            }
        }

        return result;
    }

    /**
     * Casts the context to Activity, so the view must be hosted directly by an activity. The
     * directory and file name are sent as separate extras. The background id is 0 when the XML
     * attribute was not set.
     */
    private void openPhotoConfirmation(String photoName, String photoPath)
    {
        Intent photoDetailsIntent = new Intent(getContext(), PhotoDetailsActivity.class);
        photoDetailsIntent.putExtra(PhotoDetailsActivity.photoPathExtra, photoPath);
        photoDetailsIntent.putExtra(PhotoDetailsActivity.photoNameExtra, photoName);
        photoDetailsIntent.putExtra(PhotoDetailsActivity.backgroundExtra, photoDetailsScreenBackgroundId);
        photoDetailsIntent.putExtra(PhotoDetailsActivity.submitButtonColorExtra, photoDetailsScreenSubmitButtonColor);
        // 98: photo details request
        ((Activity) getContext()).startActivityForResult(photoDetailsIntent, 98);
    }

    /**
     * Builds the photo's time and location and appends it. Gallery photos are read from their
     * saved copy at photoPath + "/" + photoName. Camera photos use the provider's current value,
     * or a local-time reading converted to UTC at 0.0, 0.0.
     */
    private void addNewPhoto(String photoName, String photoPath, boolean isFromGallery)
    {
        TimeAndLocation timeAndLocation;

        if (isFromGallery)
        {
            // Stays null if the copy cannot be read as EXIF, and is still passed to the EXIF
            // provider.
            ExifInterface exifInterface = null;
            try
            {
                exifInterface = new ExifInterface(photoPath + "/" + photoName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            // Reads EXIF from the saved copy and passes the configured provider's current value,
            // or without a provider the current UTC time at 0.0, 0.0, along with it.
            timeAndLocation = exifTimeAndLocationProvider.getExifTimeAndLocation(exifInterface, timeAndLocationProvider == null
                    ? new TimeAndLocation(DateTime.now(DateTimeZone.UTC), 0.0, 0.0) : timeAndLocationProvider.getTimeAndLocation());
        }
        else
            {
                if (timeAndLocationProvider == null)
                {
                    // Without a provider, formats the current time, parses it with this pattern in
                    // the default zone, then converts it to UTC.
                    DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withZone(DateTimeZone.getDefault());
                    DateTime localTime = formatter.parseDateTime(String.valueOf(DateTime.now()));
                    timeAndLocation = new TimeAndLocation(localTime.toDateTime(DateTimeZone.UTC), 0.0, 0.0);
                }
                else
                {
                    timeAndLocation = timeAndLocationProvider.getTimeAndLocation();
                }
            }
        // Inserts at index photoAmount and then increments the count. For example, with
        // photoAmount 2 the photo goes to index 2 and the count becomes 3.
        photos.add(++photoAmount - 1, new Photo(photoName, photoPath, timeAndLocation));
    }

    /**
     * Defaults are enabled and gallery-enabled true, a black submit button, and background id 0.
     * The TypedArray is recycled only after the provider class has been loaded, because the class
     * name is read from it.
     */
    private void initializeFromAttributes(Context context, AttributeSet attrs)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArlPhotoLoggingControl);
        isEnabled = typedArray.getBoolean(R.styleable.ArlPhotoLoggingControl_enabled, true);
        isGalleryEnabled = typedArray.getBoolean(R.styleable.ArlPhotoLoggingControl_gallery_enabled, true);
        photoDetailsScreenSubmitButtonColor = typedArray.getColor(R.styleable.ArlPhotoLoggingControl_photo_details_screen_submit_button_color, Color.BLACK);
        photoDetailsScreenBackgroundId = typedArray.getResourceId(R.styleable.ArlPhotoLoggingControl_photo_details_screen_background, 0);
        initializeTimeAndLocationProvider(context, typedArray.getString(R.styleable.ArlPhotoLoggingControl_timeAndLocationProvider));
        typedArray.recycle();
    }

    /**
     * A restricted context throws IllegalStateException. A missing or empty class name leaves the
     * provider null. Otherwise the class is loaded and created through its no-argument
     * constructor. A class that does not implement ITimeAndLocationProvider, or any loading
     * failure, is rethrown as a RuntimeException, so constructing the view fails.
     */
    private void initializeTimeAndLocationProvider(Context context, String fullClassName)
    {
        if (context.isRestricted())
        {
            throw new IllegalStateException();
        }

        if (fullClassName != null && !fullClassName.isEmpty())
        {
            try
            {
                Class<?> providerClass = Class.forName(fullClassName);
                if (!ITimeAndLocationProvider.class.isAssignableFrom(providerClass))
                {
                    throw new RuntimeException(context.getResources().getString(R.string.timeAndLocationProvider_not_implement_interface));
                }
                timeAndLocationProvider = (ITimeAndLocationProvider) providerClass.newInstance();
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The camera listener is attached only if isEnabled is true at this point. The gallery
     * listener is always attached and checks isEnabled and isGalleryEnabled on each click.
     */
    private void initializeOnClickListener()
    {
        ImageView cameraIcon = getCameraIcon();
        ImageView galleryIcon = getGalleryIcon();


        if (cameraIcon != null)
        {
            if (isEnabled)
            {
                cameraIcon.setOnClickListener(view -> requestOpenCamera());
            }
        }

        if (galleryIcon != null)
        {
            galleryIcon.setOnClickListener(view ->
            {
                if (isEnabled && isGalleryEnabled)
                {
                    requestOpenGallery();
                }
            });
        }
    }

    public void setPhotoLoggingCallback(PhotoLoggingCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Camera results are processed synchronously here: a toast, the callback and a refresh.
     * Gallery and details results start a ProcessPhotoTask, whose result reaches the caller only
     * through the callback. Other request codes are ignored, and the return value is always null.
     */
    public PhotoLoggingResponse handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 99: camera, 100: gallery, 98: photo details
        boolean isOpenCamera = requestCode == 99;
        boolean isOpenGallery = requestCode == 100;
        boolean photoDetailsRequest = requestCode == 98;

        if (isOpenCamera)
        {
            ExtendedResponse extendedResponse = onPhotoCreatedByCamera(resultCode);
            if (extendedResponse.isSuccess())
            {
                showToast(getContext().getString(R.string.save_media_success));
            }
            else
            {
                showToast(getContext().getString(R.string.save_media_fail));
            }

            if (callback != null)
            {
                callback.onPhotoLoggingResult(new PhotoLoggingResponse(
                        PhotoLoggingResponseType.add_photo, extendedResponse.isSuccess(), metaInfo, extendedResponse.getErrorMessage(), resultCode
                ));
            }
            refresh();
            return null;
        }

        if (isOpenGallery || photoDetailsRequest)
        {
            new ProcessPhotoTask(requestCode, resultCode, data).execute();
        }
        return null;
    }

    protected void showToast(String message)
    {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    private void imageLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.image_limit_dialog_title)
                .setMessage(getResources().getString(R.string.image_limit_dialog_message,getImageLimit().toString()))
                .setIcon(R.drawable.ic_warning)
                .setPositiveButton(R.string.image_limit_dialog_button, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Returns NO_DATA_ABOUT_LIMIT for null data and OVER_LIMIT when ClipData holds more items than
     * imageLimit. Otherwise it returns IN_LIMIT, which includes a single pick without ClipData.
     * For example, a limit of 5 with 6 items gives OVER_LIMIT.
     */
    private Integer checkAmountOfSelectedImages(Intent data)
    {
        if (data != null)
        {
            ClipData clipData = data.getClipData();
            if (clipData != null && clipData.getItemCount() > getImageLimit())
            {
                return OVER_LIMIT;
            }
        }
        else
            {
                return NO_DATA_ABOUT_LIMIT;
            }
        return IN_LIMIT;
    }

    /**
     * Throws when no provider is configured. Otherwise it asks PhotoManager to create a new file
     * in the pictures directory from the provider's timestamp, and passes its FileProvider URI as
     * the capture output. onPhotoCreatedByCamera later reads that same current file. A context
     * that is not an Activity starts nothing, and launch errors are only logged.
     */
    private void requestOpenCamera()
    {
        if (timeAndLocationProvider == null)
        {
            throw new RuntimeException(getContext().getResources().getString(R.string.timeAndLocationProvider_missing_exception));
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (getContext() instanceof Activity)
        {
            try
            {
                TimeAndLocation timeAndLocation = timeAndLocationProvider.getTimeAndLocation();
                PhotoManager.getInstance().generateAndSaveNewPhotoFile(getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), timeAndLocation.getTimestamp());
                Uri imageFileUri = getImageFileUri();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
                cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                // On API 21 and below, the grant flags take effect only for URIs in the intent's
                // ClipData, so the output URI is placed there too.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                {
                    // grant the camera app read and write access to the output uri
                    cameraIntent.setClipData(ClipData.newRawUri("", imageFileUri));
                    cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                ((Activity) getContext()).startActivityForResult(cameraIntent, 99);
            }
            catch (ActivityNotFoundException e)
            {
                Log.e("ArlPhotoLoggingControl", "Activity not found." + e.getMessage());
            }
            catch (Exception e)
            {
                Log.e("ArlPhotoLoggingControl", "There was an error sending photo intent." + e.getMessage());
            }
        }
    }

    /**
     * Opens a multi-select image picker through ACTION_GET_CONTENT. Its result must come back to
     * handleActivityResult with request code 100.
     */
    private void requestOpenGallery()
    {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        ((Activity) getContext()).startActivityForResult(galleryIntent, 100);
    }

    /**
     * Shows a non-cancellable progress dialog while a gallery or details result is processed off
     * the UI thread, then reports the result on the UI thread. The photos list is changed in
     * doInBackground and read by refresh in onPostExecute. The dialog is created and dismissed
     * only while the activity is neither finishing nor destroyed.
     */
    private class ProcessPhotoTask extends AsyncTask<Void, Void, PhotoLoggingResponse>
    {
        private ProgressDialog progressDialog;
        private int requestCode;
        private int resultCode;

        private Intent data;
        public ProcessPhotoTask(int requestCode, int resultCode, Intent data)
        {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            Activity activity = (Activity) getContext();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getResources().getString(R.string.converting_photos_added_from_gallery));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

        }

        @Override
        protected PhotoLoggingResponse doInBackground(Void... params)
        {
            if (requestCode == 100)
            {
                Integer imageLimitResult = checkAmountOfSelectedImages(data);

                // A failed limit check returns before any copying, and carries the limit code in
                // place of resultCode.
                if (imageLimitResult != IN_LIMIT)
                {
                    return new PhotoLoggingResponse(
                            PhotoLoggingResponseType.add_photo, false, metaInfo, null, imageLimitResult
                    );
                }

                ExtendedResponse extendedResponse = onPhotoAddedFromGallery(resultCode, data);
                return new PhotoLoggingResponse(
                        PhotoLoggingResponseType.add_photo, extendedResponse.isSuccess(), metaInfo, extendedResponse.getErrorMessage(), resultCode
                );
            }

            if (requestCode == 98)
            {
                ExtendedResponse extendedResponse = onPhotoSubmitted(resultCode, data);
                return new PhotoLoggingResponse(
                        PhotoLoggingResponseType.add_photo_description, extendedResponse.isSuccess(), metaInfo, extendedResponse.getErrorMessage(), resultCode
                );
            }
            // Only request codes 100 and 98 start this task, so this null is reached only for
            // other codes.
            return null;
        }

        @Override
        protected void onPostExecute(PhotoLoggingResponse response)
        {
            super.onPostExecute(response);

            boolean isOpenGallery = requestCode == 100;

            Activity activity = (Activity) getContext();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }

            // When too many images are picked, only the limit dialog is shown: no toast, no
            // callback and no refresh.
            if (isOpenGallery && !response.isSuccess() && response.getImageLimitResult() == ArlPhotoLoggingControl.OVER_LIMIT)
            {
                imageLimitDialog();
                return;
            }

            // Gallery results use the save messages, and details results use the update messages.
            // On failure, the error message is appended to the fail text.
            if (isOpenGallery)
            {
                if(response != null && response.isSuccess())
                {
                    showToast(getResources().getString(R.string.save_media_success));
                }
                else
                {
                    showToast(getResources().getString(R.string.save_media_fail) + response.getErrorMessage());
                }
            }
            else
            {
                if(response != null && response.isSuccess())
                {
                    showToast(getResources().getString(R.string.update_media_success));
                }
                else
                {
                    showToast(getResources().getString(R.string.update_media_fail) + response.getErrorMessage());
                }
            }

            if (callback != null)
            {
                callback.onPhotoLoggingResult(response);
            }
            refresh();
        }
    }

    /**
     * Package name plus a fixed suffix. It has to match the authority of a FileProvider declared
     * by the app, or getUriForFile throws.
     */
    private static String getFileProviderAuthoritiesString(Context context)
    {
        return context.getApplicationContext().getPackageName() + ".photo.logging.file.provider";
    }

    /**
     * Builds a content URI for the file PhotoManager currently holds. This works only after
     * generateAndSaveNewPhotoFile has set that file.
     */
    private Uri getImageFileUri()
    {
        return FileProvider.getUriForFile(getContext(), fileProviderAuthorities, PhotoManager.getInstance().getCurrentImageFile());
    }

    /**
     * The camera, gallery and badge lookups search this view's inflated layout, so they return
     * null before inflation.
     */
    private ImageView getCameraIcon()
    {
        return findViewById(R.id.arl_camera_image_view);
    }

    private ImageView getGalleryIcon()
    {
        return findViewById(R.id.arl_gallery_image_view);
    }

    private TextView getPhotoAmountView()
    {
        return findViewById(R.id.photo_amount);
    }



    /**
     * The limit is read at check time, so changing it affects later gallery picks.
     */
    public void setImageLimit(Integer amountOfImages) {
        this.imageLimit = amountOfImages;
    }
    public Integer getImageLimit() {
        return imageLimit;
    }

}
