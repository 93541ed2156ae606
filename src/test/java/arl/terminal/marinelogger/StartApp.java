/*
 * All seeding happens before the activity is built, so the launcher screen draws its first layout
 * from stored data. Settings turn every feature on with a 120-minute GPS expiry. The port call
 * gets three milestone logs in a parent and child group, one of them with a photo, and PC1 is made
 * current through the application singleton.
 */
package arl.terminal.marinelogger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import arl.terminal.marinelogger.db.MilestoneLogDBRepository;
import arl.terminal.marinelogger.domain.entities.PortCall;

import com.zaldalor.shipping.photologging.Photo;
import com.zaldalor.shipping.photologging.timeAndLocation.TimeAndLocation;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Collections;

/**
 * The start command (README): the host starts the application from the manifest, then the
 * launcher activity on a port call with a few logs; the screen is written to target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        long now = DateTime.now().getMillis();
        MarineLoggerApplicationTest.insertSettings(true, true, true, true, true, true, true, 120);
        // The photo is stored under log id 2 before that log's row is inserted.
        new MilestoneLogDBRepository().savePhotos("2", Collections.singletonList(
                new Photo("hold1.jpg", "/pictures", new TimeAndLocation(DateTime.now(), 18.6, 54.5))));
        // Log 1 is a parent dated two hours back (7,200,000 ms) with a changed planned time. Logs
        // 2 and 3, dated 90 and 10 minutes back, are its children, and only log 2 is unsynced.
        MarineLoggerApplicationTest.insertLog("1", "PC1", "Cargo operations", now - 7_200_000, true, null, true, true);
        MarineLoggerApplicationTest.insertLog("2", "PC1", "Start of cargo", now - 5_400_000, false, "1", false, false);
        MarineLoggerApplicationTest.insertLog("3", "PC1", "End of cargo", now - 600_000, false, "1", false, true);
        MarineLoggerApplication.getInstance().setCurrentPortCall(new PortCall("PC1"));

        // setup lays out the window, so the decor view has a size to draw at.
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory the tests run in, and the
        // target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
