/*
 * Immutable time and place of a photo. The constructor takes longitude before latitude, the
 * reverse of ArlLocation; ExifTimeAndLocationProvider and Photo's CREATOR both follow this order.
 */
package com.zaldalor.shipping.photologging.timeAndLocation;

import org.joda.time.DateTime;

public class TimeAndLocation {
    private final DateTime timestamp;
    private final double longitude;
    private final double latitude;

    public TimeAndLocation(DateTime timestamp, double longitude, double latitude) {
        this.timestamp = timestamp;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public DateTime getTimestamp() {
        return timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }
}
