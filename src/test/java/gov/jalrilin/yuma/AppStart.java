/*
 * Starts a python3 static server over the sample feed on a fixed local port and waits until it
 * accepts connections. It then points the app's settings at it and launches MainActivity under
 * Robolectric with native graphics on a 360×640 dp screen. Once the forecast icon is loaded and
 * fully opaque, it draws the window's decor view into a bitmap and saves it as a PNG. The server
 * process is destroyed in every case, even when a wait times out.
 */
package gov.jalrilin.yuma;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import gov.jalrilin.yuma.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: serves stubs/feed on 127.0.0.1:8765 with python3's http.server, starts the
 * app in Robolectric with the feed and push-topic settings pointed at it, waits until the forecast
 * is shown and writes the screen to target/screenshot.png. Not named like a test, so the suite
 * skips it; run it with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        Process feed = new ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1",
                "--directory", "stubs/feed").inheritIO().start();
        try {
            TestFeed.await(AppStart::feedIsUp);
            // Unlike TestFeed.serve, nothing is copied or rewritten here, because the sample's own
            // addresses already name this port.
            TestFeed.pointAt("http://127.0.0.1:8765");

            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ImageView icon = activity.findViewById(R.id.forecast_weather_icon);
            TestFeed.await(() -> icon.getDrawable() != null && icon.getAlpha() == 1);

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // compress returns false when encoding fails, and the assertion turns that into a
                // test failure.
                assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
            }
            System.out.println("The app shows today's forecast: " + file.getAbsolutePath());
        } finally {
            feed.destroy();
        }
    }

    /**
     * Connecting and closing at once is enough: a refused connection throws, so this gives false
     * until the server listens.
     */
    private static boolean feedIsUp() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
