package com.zaldalor.shipping.photologging.timeAndLocation;

import android.media.ExifInterface;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Time and place of a picked picture, from its EXIF date and GPS tags; each one that is missing
 * or unreadable comes from the fallback.
 */
public class ExifTimeAndLocationProvider {

    public TimeAndLocation getExifTimeAndLocation(ExifInterface exif, TimeAndLocation fallback) {
        if (exif == null) {
            return fallback;
        }
        DateTime timestamp = fallback.getTimestamp();
        String dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (dateTime == null) {
            dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        if (dateTime != null) {
            try {
                // EXIF dates carry no zone: they are the camera's local time.
                timestamp = DateTimeFormat.forPattern("yyyy:MM:dd HH:mm:ss").parseDateTime(dateTime.trim());
            } catch (IllegalArgumentException e) {
                // An unreadable date keeps the fallback's time.
            }
        }
        float[] latLong = new float[2];
        if (exif.getLatLong(latLong)) {
            return new TimeAndLocation(timestamp, latLong[1], latLong[0]);
        }
        return new TimeAndLocation(timestamp, fallback.getLongitude(), fallback.getLatitude());
    }
}
