/*
 * Supplies the current time and position for photo logging. It reads the ArlTimeProvider and
 * ArlLocationProvider singletons; if any step throws, it falls back to the device's current time
 * with 0.0 longitude and latitude.
 */
package arl.terminal.marinelogger.data;

import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocation;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTime;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.photologging.timeAndLocation.ITimeAndLocationProvider;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.DateTime;

public class TimeAndLocationProvider implements ITimeAndLocationProvider {

    @Override
    public TimeAndLocation getTimeAndLocation() {
        TimeAndLocation tal; //TODO remove defaultization magic values
        try {
            ArlTime arlTime = ArlTimeProvider.getInstance().get();
            ArlLocation arlLocation = ArlLocationProvider.getInstance().get();
            // The constructor takes longitude before latitude.
            tal = new TimeAndLocation(arlTime.getTime(), arlLocation.getLongitude(), arlLocation.getLatitude());
        } catch (Exception e) {
            // Any exception, including a missing time or location, ends up here.
            tal = new TimeAndLocation(DateTime.now(), 0.0, 0.0);
        }
        return tal;
    }
}
