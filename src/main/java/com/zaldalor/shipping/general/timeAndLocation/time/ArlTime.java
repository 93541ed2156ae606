/*
 * Holder for the UTC DateTime that ArlTimeProvider.get builds from corrected device time.
 */
package com.zaldalor.shipping.general.timeAndLocation.time;

import org.joda.time.DateTime;

public class ArlTime {
    private final DateTime time;

    public ArlTime(DateTime time) {
        this.time = time;
    }

    public DateTime getTime() {
        return time;
    }
}
