package com.zaldalor.shipping.photologging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.zaldalor.shipping.photologging.photoLoggingResponse.ExtendedResponse;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the photo file being worked on: the camera's target, or a copy picked from the gallery.
 */
public class PhotoManager {
    /**
     * The longer side of a saved photo is at most this many pixels.
     */
    private static final int maxSide = 1600;
    /**
     * Tags copied onto the saved photo, so that its date and place can still be read from it.
     */
    private static final String[] keptTags = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF};
    private static PhotoManager instance;
    private File currentImageFile;

    public static synchronized PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * Makes an empty file named after the time in the directory and makes it the current one.
     */
    public File generateAndSaveNewPhotoFile(File directory, DateTime time) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot make " + directory);
        }
        File file = new File(directory, "IMG_" + time.toString("yyyyMMdd_HHmmss_SSS") + ".jpg");
        if (!file.createNewFile()) {
            throw new IOException(file + " already exists");
        }
        currentImageFile = file;
        return file;
    }

    public File getCurrentImageFile() {
        return currentImageFile;
    }

    public void setCurrentImageFile(File currentImageFile) {
        this.currentImageFile = currentImageFile;
    }

    /**
     * Scales the current photo down by powers of two until it fits maxSide, turns it upright as its
     * EXIF orientation says and saves it over the file as JPEG.
     */
    public ExtendedResponse resizeRotateAndSaveBitmap() {
        String path = currentImageFile.getAbsolutePath();
        try {
            ExifInterface exif = new ExifInterface(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return new ExtendedResponse(false, "Cannot read the photo");
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            int degrees;
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
                default: degrees = 0;
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            try (FileOutputStream out = new FileOutputStream(currentImageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ExifInterface saved = new ExifInterface(path);
            for (String tag : keptTags) {
                String value = exif.getAttribute(tag);
                if (value != null) {
                    saved.setAttribute(tag, value);
                }
            }
            saved.saveAttributes();
            return new ExtendedResponse(true, null);
        } catch (IOException e) {
            return new ExtendedResponse(false, e.getMessage());
        }
    }
}
