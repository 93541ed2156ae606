/*
 * Immutable latitude and longitude pair, in that constructor order, which ArlLocationProvider.get
 * copies out of its newest accepted fix.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

public class ArlLocation {
    private final double latitude;
    private final double longitude;

    public ArlLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
