package com.zaldalor.shipping.general.timeAndLocation;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The event log of the time and location providers: one line a time sync or an accepted fix, in
 * a file of the application's system folder.
 */
public class ArlTimeAndLocationLoggerProvider {
    private static final String logFileName = "timeAndLocation.log";
    private static File logFile;

    /**
     * Makes the folder and the log file in it. Until this is called, events are not written.
     */
    public static synchronized void initialize(String path) throws IOException {
        File directory = new File(path);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Cannot make " + directory);
        }
        logFile = new File(directory, logFileName);
        logFile.createNewFile();
    }

    public static synchronized void log(String event) {
        if (logFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(DateTime.now() + " " + event + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
