package com.zaldalor.shipping.photologging.timeAndLocation;

/**
 * Gives the time and place that a new photo is logged with.
 */
public interface ITimeAndLocationProvider {
    TimeAndLocation getTimeAndLocation();
}
