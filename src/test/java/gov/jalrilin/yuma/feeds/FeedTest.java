/*
 * Exercises the feed and file loaders against TestFeed's server, which @Before lays out afresh for
 * each test. Tasks are awaited on the test thread with result. The tests cover the forecast cache
 * window, null results for missing days and non-JSON feeds, and that failed or truncated downloads
 * leave no file in the app's files directory.
 */
package gov.jalrilin.yuma.feeds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bolts.Task;

import gov.jalrilin.yuma.TestFeed;
import gov.jalrilin.yuma.loader.ImageLoader;
import gov.jalrilin.yuma.loader.UrlLoader;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private String base;

    @Before
    public void serve() throws Exception {
        base = TestFeed.serve();
    }

    /**
     * Blocks with no timeout, so a task that never completes hangs the test; the null-result test
     * waits with a limit instead.
     */
    private static <T> T result(Task<T> task) throws InterruptedException {
        task.waitForCompletion();
        return task.getResult();
    }

    private static String todaySummary() throws Exception {
        return result(Forecast.loadForecasts(true)).getJSONObject(0).getString("summary");
    }

    @Test
    public void forecastCacheIsUsedOnlyWithinItsWindow() throws Exception {
        assertEquals("Sunny", todaySummary());
        JSONArray changed = new JSONArray(TestFeed.read(Paths.get("stubs/feed/en/forecasts/current.json")));
        changed.getJSONObject(0).put("summary", "Hazy");
        TestFeed.write("en/forecasts/current.json", changed.toString());
        // The served file now says Hazy, so still reading Sunny shows that the cached copy was
        // used.
        assertEquals("Sunny", todaySummary());

        // Five minutes on, the window has passed.
        Field expiry = Forecast.class.getDeclaredField("cacheExpiry");
        expiry.setAccessible(true);
        expiry.set(null, new Date(System.currentTimeMillis() - 1));
        assertEquals("Hazy", todaySummary());
    }

    @Test
    public void fetchForecastCompletesWithNullWhenTheDayIsMissing() throws Exception {
        // The sample has three days, indexes 0 to 2, so index 3 is out of range.
        Task<Forecast> beyond = Forecast.fetchForecast(3);
        assertTrue(beyond.waitForCompletion(10, TimeUnit.SECONDS));
        assertNull(beyond.getResult());

        // Overwriting the served feed with an error page makes its text unparsable as JSON.
        TestFeed.write("en/forecasts/current.json", "<html>Service unavailable</html>");
        assertNull(result(Forecast.loadForecasts(false)));
        Task<Forecast> unparsable = Forecast.fetchForecast(0);
        assertTrue(unparsable.waitForCompletion(10, TimeUnit.SECONDS));
        assertNull(unparsable.getResult());
    }

    @Test
    public void failedDownloadsGiveNoFile() throws Exception {
        assertNull(UrlLoader.loadFile(base + "/icons/missing.png", false));

        // The body breaks off after its first chunk: the partial file is not kept as the cache.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread cut = new Thread(() -> {
                while (true) {
                    try (Socket client = server.accept()) {
                        client.getInputStream().read(new byte[1024]);
                        // Sends the headers and one 7-byte chunk, then the try closes the socket
                        // with no terminating zero-length chunk, so the reader hits end of stream
                        // mid-body.
                        client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n7\r\npartial\r\n".getBytes());
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            cut.start();
            assertNull(UrlLoader.loadFile("http://127.0.0.1:" + server.getLocalPort() + "/cut.png", true));
            // Neither a result nor a leftover cut.png in the files directory may remain.
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cut.png").exists());
        }
    }

    @Test
    public void loadFilePathGivesTheCachedCopyOfAServedFile() throws Exception {
        String path = result(ImageLoader.loadFilePath(base + "/icons/sunny.png", true));
        // The path must lie under the app's files directory and hold exactly the sample icon's
        // bytes.
        assertTrue(path.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feed/icons/sunny.png")), Files.readAllBytes(Paths.get(path)));
    }
}
