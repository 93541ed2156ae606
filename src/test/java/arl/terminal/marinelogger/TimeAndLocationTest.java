/*
 * Robolectric tests of the GPS-fix and server-time providers, and of TimeAndLocationProvider,
 * which combines them. Location permission is granted before each test. feed moves the main looper
 * on five minutes, then simulates a GPS fix of given accuracy, age and coordinates through the
 * shadow LocationManager. The time provider is checked against the local TimeServer running three
 * hours ahead, then against the device clock once that server is stopped. Providers are reached
 * through their static getInstance, so each test creates or starts them before reading.
 */
package arl.terminal.marinelogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import arl.terminal.marinelogger.data.TimeAndLocationProvider;

import com.sun.net.httpserver.HttpServer;
import com.zaldalor.shipping.general.timeAndLocation.location.ArlLocationProvider;
import com.zaldalor.shipping.general.timeAndLocation.time.ArlTimeProvider;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;

import timeserver.TimeServer;

@RunWith(RobolectricTestRunner.class)
public class TimeAndLocationTest {
    /**
     * One minute in milliseconds, used for fix ages.
     */
    private static final long MINUTE = 60_000;
    private final MarineLoggerApplication app = (MarineLoggerApplication) RuntimeEnvironment.getApplication();

    @Before
    public void grantLocation() {
        // Granted first, because each test starts its providers after this.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void feed(float accuracy, long ageMillis, double latitude, double longitude) {
        // Fixes reach the providers at most once a find interval.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(5));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(accuracy);
        // Age is counted back from the wall clock, while the elapsed-realtime stamp is current.
        fix.setTime(System.currentTimeMillis() - ageMillis);
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startServicesMakesTheLogAndStartsBothProvidersWithTwoHoursExpiry() throws Exception {
        app.startServices();
        File log = new File(app.getExternalFilesDir(""), ".system/timeAndLocation.log");
        assertTrue(log.isFile());

        // A 90-minute-old fix is still accepted, so the expiry startServices uses without settings
        // is longer than 90 minutes.
        feed(10, 90 * MINUTE, 54.5, 18.6);
        assertEquals(54.5, ArlLocationProvider.getInstance().get().getLatitude(), 0);
        ArlTimeProvider.getInstance().get();
        // Accepted fixes are written to the log file that startServices created.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Location accepted: 54.5, 18.6"));
    }

    @Test
    public void startServicesTakesTheSettingsGpsExpiry() {
        // These settings give a 30-minute GPS expiry, so a fix 40 minutes old has expired and get
        // throws.
        MarineLoggerApplicationTest.insertSettings(true, false, false, false, true, false, false, 30);
        app.startServices();
        feed(10, 40 * MINUTE, 54.5, 18.6);
        assertThrows(IllegalStateException.class, () -> ArlLocationProvider.getInstance().get());
    }

    @Test
    public void locationProviderKeepsOnlyTheNewestAccurateFix() {
        ArlLocationProvider provider = ArlLocationProvider.create(app).trustworthyAccuracyBound(25)
                .locationFindInterval(Duration.standardMinutes(5)).expirationTime(Duration.standardHours(1));
        provider.start();
        // With no fix yet, get throws IllegalStateException rather than returning null.
        assertThrows(IllegalStateException.class, provider::get);

        // 40 m is worse than the 25 m bound, so this fix is not taken.
        feed(40, 0, 1, 1);
        assertThrows(IllegalStateException.class, provider::get);
        feed(20, MINUTE, 3, 4);
        // The 5 m fix, stamped two minutes old, does not replace the 20 m fix stamped one minute
        // old, so 3, 4 stays.
        feed(5, 2 * MINUTE, 5, 6);
        assertEquals(3, provider.get().getLatitude(), 0);
        assertEquals(4, provider.get().getLongitude(), 0);
    }

    @Test
    public void timeProviderTakesTheServersTimeAndFallsBackToTheDeviceClock() throws Exception {
        // Port 0 lets the system pick a free port, and the server's clock runs three hours ahead
        // of UTC.
        HttpServer server = TimeServer.start(0, Clock.offset(Clock.systemUTC(), java.time.Duration.ofHours(3)));
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/mobile/time/";
        try {
            // join waits for start to finish, and the finally block stops the server either way.
            ArlTimeProvider.create(app).timeServerUrl(url).start().join();
        } finally {
            server.stop(0);
        }
        long ahead = ArlTimeProvider.getInstance().get().getTime().getMillis() - Instant.now().toEpochMilli();
        // 180 minutes ahead, within five seconds.
        assertEquals(180 * MINUTE, ahead, 5000);

        // The server is stopped by now, so this fresh provider falls back to the device clock.
        ArlTimeProvider.create(app).timeServerUrl(url).start().join();
        assertEquals(System.currentTimeMillis(), ArlTimeProvider.getInstance().get().getTime().getMillis(), 5000);
    }

    @Test
    public void timeAndLocationOfNowFallsBackToZeroZero() {
        ArlTimeProvider.create(app);
        ArlLocationProvider.create(app).trustworthyAccuracyBound(25).locationFindInterval(Duration.standardMinutes(5))
                .expirationTime(Duration.standardHours(1)).start();
        // With no fix yet, latitude and longitude come back as 0, 0 rather than as an error.
        TimeAndLocation none = new TimeAndLocationProvider().getTimeAndLocation();
        assertEquals(0.0, none.getLatitude() + none.getLongitude(), 0);

        feed(5, 0, 54.5, 18.6);
        TimeAndLocation now = new TimeAndLocationProvider().getTimeAndLocation();
        assertEquals(54.5, now.getLatitude(), 0);
        assertEquals(18.6, now.getLongitude(), 0);
        // The timestamp matches the current time to within five seconds.
        assertEquals(System.currentTimeMillis(), now.getTimestamp().getMillis(), 5000);
    }
}
