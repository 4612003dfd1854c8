/*
 * Builds Forecast objects directly from the sample feed's first day, edited in each test, without
 * any server. The tests check the AQI bands for the severity icon and page, and how the
 * restriction code and primary pollutant are chosen. They also check the high/low text, and that
 * parsing keeps the fields read before the first missing key.
 */
package gov.jalrilin.yuma.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.TestFeed;

import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForecastTest {

    /** Today's day of the sample feed. */
    private static JSONObject sample() throws Exception {
        // Reads the checked-in sample, not TestFeed's served copy, so nothing here needs serve.
        return new JSONArray(TestFeed.read(Paths.get("stubs/feed/en/forecasts/current.json"))).getJSONObject(0);
    }

    private static Forecast forecast(JSONObject json) {
        return new Forecast(json, 0);
    }

    @Test
    public void severityBandsHaveExclusiveUpperBoundsAndTbdBelowOne() {
        // Traced bands: 0 gives TBD, 1 to 50 good, 51 starts moderate, 101 sensitive, 151
        // unhealthy, 300 is still very unhealthy and 301 is dangerous.
        assertEquals(R.drawable.metric_severity_tbd, Forecast.getSeverityDrawable(0));
        assertEquals(R.drawable.metric_severity_good, Forecast.getSeverityDrawable(1));
        assertEquals(R.drawable.metric_severity_good, Forecast.getSeverityDrawable(50));
        assertEquals(R.drawable.metric_severity_moderate, Forecast.getSeverityDrawable(51));
        assertEquals(R.drawable.metric_severity_sensitive, Forecast.getSeverityDrawable(101));
        assertEquals(R.drawable.metric_severity_unhealthy, Forecast.getSeverityDrawable(151));
        assertEquals(R.drawable.metric_severity_very_unhealthy, Forecast.getSeverityDrawable(300));
        assertEquals(R.drawable.metric_severity_dangerous, Forecast.getSeverityDrawable(301));

        // The pages have no TBD band: no reading opens the good page.
        assertEquals(R.string.good_html, Forecast.getSeverityHtmlRes(0));
        assertEquals(R.string.moderate_html, Forecast.getSeverityHtmlRes(100));
        assertEquals(R.string.sensitive_html, Forecast.getSeverityHtmlRes(101));
        assertEquals(R.string.dangerous_html, Forecast.getSeverityHtmlRes(301));
    }

    @Test
    public void advisoryTakesPrecedenceOverHealthWatch() throws Exception {
        // put changes and returns the same object, so each later step builds on the flags before
        // it. Both flags set give hpa, only health_watch gives hw, and neither gives clear.
        JSONObject json = sample().put("advisory", true).put("health_watch", true);
        assertEquals("hpa", forecast(json).getRestrictionCode());
        assertEquals("hw", forecast(json.put("advisory", false)).getRestrictionCode());
        Forecast clear = forecast(json.put("health_watch", false));
        assertEquals("clear", clear.getRestrictionCode());
        assertEquals("No restrictions on " + clear.getFormattedDate(), clear.getRestrictionHeadline());
    }

    @Test
    public void primaryPollutantIsTheHighestAndTiesGoToTheEarlier() throws Exception {
        // Coarse particles at 90 beat the two 40s; once all three are 40, the tie goes to ozone,
        // which comes first.
        JSONObject json = sample().put("ozone", 40).put("fine_particles", 40).put("coarse_particles", 90);
        assertEquals("PM 10", forecast(json).getPrimaryPollutant());
        assertEquals("O3", forecast(json.put("coarse_particles", 40)).getPrimaryPollutant());
    }

    @Test
    public void highLowTextFillsTheLabels() throws Exception {
        Forecast forecast = forecast(sample().put("high", 105).put("low", 78));
        assertEquals("105° High, 78° Low", forecast.formatHighLow("High", "Low").toString());
    }

    @Test
    public void parsingStopsAtTheFirstMissingKey() throws Exception {
        JSONObject json = sample();
        // With summary gone, description and coarse_particles still parse, so they are read before
        // it. winds and aqi come later and keep their defaults of null and 0.
        json.remove("summary");
        Forecast forecast = forecast(json);
        assertEquals(json.getString("description"), forecast.getDescription());
        assertEquals(json.getInt("coarse_particles"), forecast.getCoarseParticles());
        assertNull(forecast.getSummary());
        assertNull(forecast.getWinds());
        assertEquals(0, forecast.getAqi());
    }
}
