package gov.jalrilin.yuma.feeds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bolts.Task;

import gov.jalrilin.yuma.TestFeed;
import gov.jalrilin.yuma.loader.ImageLoader;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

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
        assertEquals("Sunny", todaySummary());

        // Five minutes on, the window has passed.
        Field expiry = Forecast.class.getDeclaredField("cacheExpiry");
        expiry.setAccessible(true);
        expiry.set(null, new Date(System.currentTimeMillis() - 1));
        assertEquals("Hazy", todaySummary());
    }

    @Test
    public void unparsableFeedLoadsNoForecasts() throws Exception {
        TestFeed.write("en/forecasts/current.json", "<html>Service unavailable</html>");
        assertNull(result(Forecast.loadForecasts(false)));
    }

    @Test
    public void loadFilePathGivesTheCachedCopyOfAServedFile() throws Exception {
        String path = result(ImageLoader.loadFilePath(base + "/icons/sunny.png", true));
        assertTrue(path.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/feed/icons/sunny.png")), Files.readAllBytes(Paths.get(path)));
    }
}
