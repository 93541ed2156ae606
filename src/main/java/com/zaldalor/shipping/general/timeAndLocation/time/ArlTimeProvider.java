package com.zaldalor.shipping.general.timeAndLocation.time;

import android.content.Context;

import com.zaldalor.shipping.general.timeAndLocation.ArlTimeAndLocationLoggerProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Trusted time: the device clock corrected by the offset that the time server's last good answer
 * gave. Until the server has answered, the offset is zero.
 */
public class ArlTimeProvider {
    private static ArlTimeProvider instance;
    private String timeServerUrl;
    private volatile long offsetMillis;

    private ArlTimeProvider() {
    }

    public static ArlTimeProvider create(Context context) {
        instance = new ArlTimeProvider();
        return instance;
    }

    public static ArlTimeProvider getInstance() {
        return instance;
    }

    public ArlTimeProvider timeServerUrl(String timeServerUrl) {
        this.timeServerUrl = timeServerUrl;
        return this;
    }

    /**
     * Asks the time server on a thread of its own, which it returns.
     */
    public Thread start() {
        Thread sync = new Thread(this::sync, "ArlTimeProvider");
        sync.start();
        return sync;
    }

    private void sync() {
        try {
            long sent = System.currentTimeMillis();
            HttpURLConnection connection = (HttpURLConnection) new URL(timeServerUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String answer;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                answer = reader.readLine();
            } finally {
                connection.disconnect();
            }
            long received = System.currentTimeMillis();
            // The answer is taken as the server's time halfway through the round trip.
            offsetMillis = DateTime.parse(answer.trim()).getMillis() - (sent + received) / 2;
            ArlTimeAndLocationLoggerProvider.log("Time synced, offset " + offsetMillis + " ms");
        } catch (Exception e) {
            ArlTimeAndLocationLoggerProvider.log("Time sync failed: " + e);
        }
    }

    public ArlTime get() {
        return new ArlTime(new DateTime(System.currentTimeMillis() + offsetMillis, DateTimeZone.UTC));
    }
}
