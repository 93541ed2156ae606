/*
 * Parcelable record of a logged photo, so it can travel in intents and bundles between components.
 * writeToParcel and CREATOR must handle the same fields in the same order: name, path, timestamp
 * millis, zone ID, longitude, latitude, description.
 */
package com.zaldalor.shipping.photologging;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * A logged photo: its file (name in the folder path), when and where it was taken, and the
 * description entered for it.
 */
public class Photo implements Parcelable {
    private final String name;
    private final String path;
    private final TimeAndLocation timeAndLocation;
    /**
     * The only mutable field; it is null until setDescription is called, and a null passes through
     * the parcel because writeString and readString accept null.
     */
    private String description;

    public Photo(String name, String path, TimeAndLocation timeAndLocation) {
        this.name = name;
        this.path = path;
        this.timeAndLocation = timeAndLocation;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public TimeAndLocation getTimeAndLocation() {
        return timeAndLocation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        // The instant and the zone ID are written separately so the DateTime is rebuilt in the
        // same zone, not only at the same instant.
        dest.writeLong(timeAndLocation.getTimestamp().getMillis());
        dest.writeString(timeAndLocation.getTimestamp().getZone().getID());
        dest.writeDouble(timeAndLocation.getLongitude());
        dest.writeDouble(timeAndLocation.getLatitude());
        dest.writeString(description);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order, and the
            // two doubles reach TimeAndLocation as longitude then latitude, matching its
            // constructor.
            Photo photo = new Photo(in.readString(), in.readString(), new TimeAndLocation(
                    new DateTime(in.readLong(), DateTimeZone.forID(in.readString())), in.readDouble(), in.readDouble()));
            photo.setDescription(in.readString());
            return photo;
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
