/*
 * Keeps the newest accurate GPS fix and hands it out as an ArlLocation while it is fresh. create
 * stores one static instance, and the three fluent setters configure it. locationFindInterval must
 * be set before start, which calls its getMillis, and the accuracy bound before the first fix
 * arrives, since it defaults to 0. Fixes are delivered on the main looper through
 * onLocationChanged, while get may read newestFix from another thread.
 */
package com.zaldalor.shipping.general.timeAndLocation.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;

import org.joda.time.Duration;

/**
 * Trustworthy location: the newest GPS fix whose accuracy is within the bound, while it is younger
 * than the expiration time.
 */
public class ArlLocationProvider implements LocationListener {
    private static ArlLocationProvider instance;
    private final Context context;
    private float trustworthyAccuracyBound;
    private Duration locationFindInterval;
    private Duration expirationTime;
    /**
     * Volatile because it is written on the main looper and may be read from other threads; each
     * method copies it to a local once, so its checks and its use see the same fix.
     */
    private volatile Location newestFix;

    private ArlLocationProvider(Context context) {
        this.context = context;
    }

    public static ArlLocationProvider create(Context context) {
        // Each call replaces the static instance, so getInstance returns the provider made last,
        // and returns null before any create.
        instance = new ArlLocationProvider(context);
        return instance;
    }

    public static ArlLocationProvider getInstance() {
        return instance;
    }

    public ArlLocationProvider trustworthyAccuracyBound(float meters) {
        this.trustworthyAccuracyBound = meters;
        return this;
    }

    public ArlLocationProvider locationFindInterval(Duration locationFindInterval) {
        this.locationFindInterval = locationFindInterval;
        return this;
    }

    public ArlLocationProvider expirationTime(Duration expirationTime) {
        this.expirationTime = expirationTime;
        return this;
    }

    /**
     * Takes the last known GPS fix, then asks for one at each find interval. Throws
     * SecurityException without the location permission.
     */
    public void start() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (lastKnown != null) {
            // The last known fix goes through the same filter as live ones, so an old one may be
            // stored, but get still rejects it once it is older than expirationTime.
            onLocationChanged(lastKnown);
        }
        // A minimum distance of 0 means updates are paced by time alone, not by movement.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, locationFindInterval.getMillis(), 0, this, Looper.getMainLooper());
    }

    @Override
    public void onLocationChanged(Location location) {
        Location newest = newestFix;
        // A fix is kept only if it reports accuracy within the bound and is not older than the
        // stored one; with a 15 m bound, 12 m passes and 20 m is dropped, and an equal time
        // replaces the stored fix.
        if (location.hasAccuracy() && location.getAccuracy() <= trustworthyAccuracyBound
                && (newest == null || location.getTime() >= newest.getTime())) {
            newestFix = location;
            ArlTimeAndLocationLoggerProvider.log("Location accepted: " + location.getLatitude() + ", " + location.getLongitude()
                    + " accuracy " + location.getAccuracy() + " m");
        }
    }

    /**
     * Throws IllegalStateException when there is no trustworthy fix or the newest one has expired.
     */
    public ArlLocation get() {
        Location fix = newestFix;
        if (fix == null) {
            throw new IllegalStateException("No trustworthy location");
        }
        // Age is measured against the device clock: with expirationTime 5 minutes, a fix taken 6
        // minutes ago throws here.
        if (System.currentTimeMillis() - fix.getTime() > expirationTime.getMillis()) {
            throw new IllegalStateException("The newest location has expired");
        }
        return new ArlLocation(fix.getLatitude(), fix.getLongitude());
    }
}
