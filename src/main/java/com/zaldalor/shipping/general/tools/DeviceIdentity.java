package com.zaldalor.shipping.general.tools;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's own id: a random UUID written once to a file in the company's system folder on
 * external storage, where it outlives reinstalls of the company's apps.
 */
public class DeviceIdentity {
    private static final String deviceIdFileName = "device.id";

    /**
     * Makes the id file under the external storage root + systemPath unless it already exists; an
     * existing id is kept.
     */
    public static void initialize(String systemPath) {
        File directory = new File(Environment.getExternalStorageDirectory(), systemPath);
        File idFile = new File(directory, deviceIdFileName);
        if (idFile.exists()) {
            return;
        }
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(idFile)) {
            out.write(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
