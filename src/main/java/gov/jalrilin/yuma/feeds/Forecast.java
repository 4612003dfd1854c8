/*
 * Loads a JSON array of daily air-quality forecasts from the feed and wraps each entry in an
 * object that turns raw values into display text and resources. loadForecasts reads the feed file
 * on a background thread through UrlLoader, parses it and stores the entry count in the static
 * forecastCount. fetchForecast chains on it and completes its own task with the Forecast at an
 * index, or null. The static cacheExpiry is shared by every caller: a call that finds no fresh
 * cache moves it five minutes ahead, so calls inside that window pass the cached flag on to
 * UrlLoader.
 */
package gov.jalrilin.yuma.feeds;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.loader.ImageLoader;
import gov.jalrilin.yuma.loader.JsonParser;
import gov.jalrilin.yuma.loader.UrlLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Forecast {

    private String highLowFormat;

    private Date date;
    private boolean woodBurning;
    private boolean engineIdling;
    private boolean dirtRoads;
    private boolean healthWatch;
    private boolean advisory;
    private int high, low, coarseParticles, ozone, fineParticles, carbonMonoxide, aqi;
    private String summary, pngUrl, winds, description, status, aqiTitle, longDescription;
    private String dirtRoadsMessage, engineIdlingMessage, woodBurningMessage;
    private static Date cacheExpiry;

    /**
     * Reads every key with getX, so the first missing or mistyped key ends parsing: fields read
     * before it keep their values and the rest stay at Java defaults. dayOffset shifts the date
     * from the current time by whole days, so offset 1 is this time tomorrow.
     */
    public Forecast(JSONObject json, int dayOffset) {
        try {
            woodBurning = json.getBoolean("wood_burning");
            engineIdling = json.getBoolean("engine_idling");
            dirtRoads = json.getBoolean("dirt_roads");
            healthWatch = json.getBoolean("health_watch");
            advisory = json.getBoolean("advisory");
            date = new Date();

            date.setTime(date.getTime() + (dayOffset * 24 * 60 * 60 * 1000));
            high = json.getInt("high");
            low = json.getInt("low");
            coarseParticles = json.getInt("coarse_particles");
            ozone = json.getInt("ozone");
            fineParticles = json.getInt("fine_particles");

            highLowFormat = "<b>" + high + "°</b> %s, <b>" + low + "°</b> %s";

            description = json.getString("description");
            summary = json.getString("summary");
            winds = json.getString("winds");
            pngUrl = json.getString("png_url");
            status = json.getString("status");
            aqiTitle = json.getString("aqi_title");
            longDescription = json.getString("description");
            aqi = json.getInt("aqi");
            dirtRoadsMessage = json.getString("dirt_roads_message");
            engineIdlingMessage = json.getString("engine_idling_message");
            woodBurningMessage = json.getString("wood_burning_message");
        } catch(JSONException e) {
            Log.d("Forecast", "JSON EXCEPTION OCCURRED");
            Log.d("Forecast", e.getLocalizedMessage());
        }
    }

    /**
     * Written from the background load thread and read from any thread by getForecastCount; it
     * stays 0 until a parse succeeds.
     */
    private static int forecastCount;

    public static int getForecastCount() {
        return forecastCount;
    }

    /**
     * The index picks the array entry and is also passed as the day offset, so index 0 is today
     * and index 2 is two days ahead. The returned task never fails: a failed load, a null array or
     * an index past the end all give a null result.
     */
    public static Task<Forecast> fetchForecast(int index) {
        Log.d("Forecast", "Fetching forecast at index: " + index);
        final TaskCompletionSource<Forecast> completionSource = new TaskCompletionSource<>();

        final int forecast = index;

        loadForecasts(true).continueWith(new Continuation<JSONArray, Object>() {
            @Override
            public Object then(Task<JSONArray> jsonArrayTask) throws Exception {
                Log.d("Forecast", "Fetch request has results..");
                // The length check keeps getJSONObject from being called with an index past the
                // end; when the array holds 3 entries, index 3 goes to the else branch.
                if(jsonArrayTask.getResult() != null && forecast < jsonArrayTask.getResult().length()) {
                    Log.d("Forecast", "Fetch requests was not null.");
                    JSONObject json = jsonArrayTask.getResult().getJSONObject(forecast);

                    Forecast object = new Forecast(json, forecast);
                    Log.d("Forecast", "Fetch request found item: " + object);
                    // Completed with the day here, or with null below when the array lacks it.
                    completionSource.setResult(object);
                } else {
                    completionSource.setResult(null);
                }

                return null;
            }
        });

        return completionSource.getTask();
    }

    /**
     * cached=false always skips the cache and restarts the five-minute window. With cached=true, a
     * first call at 10:00 finds no expiry, sets it to 10:05 and loads uncached; a call at 10:03
     * passes true to UrlLoader; a call at 10:06 is stale again and sets the expiry to 10:11.
     */
    public static Task<JSONArray> loadForecasts(boolean cached) {
        final boolean isCached = isCacheFresh(cached);
        Log.d("Forecast", isCached ? "USING CACHE" : "NOT USING CACHE");
        if(!isCached) {
            // The expiry is set before the download runs, so the next five minutes count as cached
            // even if this load fails.
            Date expiry = new Date();
            expiry.setTime(expiry.getTime() + (5 * 60 * 1000));
            cacheExpiry = expiry;
        }

        return Task.callInBackground(new Callable<JSONArray>() {
            @Override
            public JSONArray call() {
                Log.d("Forecast", "Background task running");
                File file = UrlLoader.loadFile(ServiceUrls.getForecastUrl(), isCached);

                // A null here or below becomes a null result in fetchForecast.
                if(file == null) {
                    Log.d("Forecast", "File not found. Aborting.");
                    return null;
                }

                Log.d("Forecast", "File was found. Parsing....");

                String contents;

                try {
                    Log.d("Forecast", "Loading forecast JSON string...");
                    contents = org.apache.commons.io.FileUtils.readFileToString(file);
                } catch (IOException e) {
                    Log.d("Forecast", "Could not load forecast data: " + e.getLocalizedMessage());
                    return null;
                }

                Log.d("Forecast", "Forecast converted to JSON");

                JSONArray json = JsonParser.parseArray(contents);

                if(json != null) {
                    // Updated only after a successful parse, so a failed load leaves the previous
                    // count in place.
                    forecastCount = json.length();
                    Log.d("Forecast", "Returning " + forecastCount + " forecasts.");
                }

                return json;
            }
        });
    }

    /**
     * Bands by value: below 1 gives the undetermined icon, 1–50 good, 51–100 moderate, 101–150
     * sensitive, 151–200 unhealthy, 201–300 very unhealthy and 301 or more dangerous. For example,
     * 75 fails the first two checks and returns the moderate drawable.
     */
    public static int getSeverityDrawable(int pollutant) {
        if(pollutant < 1) {
            return R.drawable.metric_severity_tbd;
        } else if(pollutant < 51) {
            Log.d("Forecast", "GOOD");
            return R.drawable.metric_severity_good;
        } else if(pollutant < 101) {
            Log.d("Forecast", "MODERATE");
            return R.drawable.metric_severity_moderate;
        } else if(pollutant < 151) {
            return R.drawable.metric_severity_sensitive;
        } else if(pollutant < 201) {
            return R.drawable.metric_severity_unhealthy;
        } else if(pollutant < 301) {
            return R.drawable.metric_severity_very_unhealthy;
        } else {
            return R.drawable.metric_severity_dangerous;
        }
    }

    private static boolean isCacheFresh(boolean cached) {
        return cached
                && cacheExpiry != null
                && cacheExpiry.after(new Date());
    }

    /**
     * Uses the same upper bounds as getSeverityDrawable but has no undetermined band, so 0 and
     * negative values return the good text.
     */
    public static int getSeverityHtmlRes(int pollutant) {
        if(pollutant < 51) {
            return R.string.good_html;
        } else if(pollutant < 101) {
            return R.string.moderate_html;
        } else if(pollutant < 151) {
            return R.string.sensitive_html;
        } else if(pollutant < 201) {
            return R.string.unhealthy_html;
        } else if(pollutant < 301) {
            return R.string.very_unhealthy_html;
        } else {
            return R.string.dangerous_html;
        }
    }

    /**
     * Fills the two %s slots of highLowFormat, which was built in the constructor with the bold
     * numbers already in it. With high 104, low 80 and the arguments "High" and "Low", the result
     * is "<b>104°</b> High, <b>80°</b> Low". The two-argument fromHtml exists only from API level
     * 24 (N), so older devices use the one-argument form.
     */
    public Spanned formatHighLow(String high, String low) {
        String text = String.format(highLowFormat, high, low);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }

    public boolean isWoodBurning() {
        return woodBurning;
    }

    public boolean isDirtRoads() {
        return dirtRoads;
    }

    public boolean isEngineIdling() {
        return engineIdling;
    }

    public boolean isAdvisory() {
        return advisory;
    }

    public boolean isHealthWatch() {
        return healthWatch;
    }

    public String getWinds() {
        return winds;
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    public int getOzone() {
        return ozone;
    }

    public int getAqi() {
        return aqi;
    }

    public String getAqiTitle() {
        return aqiTitle;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public int getCoarseParticles() {
        return coarseParticles;
    }

    public int getFineParticles() {
        return fineParticles;
    }

    public Task<Bitmap> loadImage() {
        return ImageLoader.loadBitmap(pngUrl, true);
    }

    /**
     * Sorts the four readings from highest to lowest and returns the label of the top one.
     * Collections.sort is stable, so when levels tie the earlier entry wins: ozone 40 and PM 2.5
     * 40 as the highest values give "O3".
     */
    public String getPrimaryPollutant() {
        List<Pollutant> pollutants = new ArrayList<Pollutant>();

        pollutants.add(new Pollutant(carbonMonoxide, "CO"));
        pollutants.add(new Pollutant(ozone, "O3"));
        pollutants.add(new Pollutant(fineParticles, "PM 2.5"));
        pollutants.add(new Pollutant(coarseParticles, "PM 10"));

        Collections.sort(pollutants);

        return pollutants.get(0).getLabel();
    }

    /**
     * Formats with the device's default locale: an abbreviated month name, a two-digit day and a
     * four-digit year.
     */
    public String getFormattedDate() {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
    }

    public String getDayName() {
        return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
    }

    /**
     * The restriction code selects the wording, and any value other than "hpa" or "hw" falls to
     * the no-restrictions text.
     */
    public String getRestrictionHeadline() {
        switch(getRestrictionCode()) {
            case "hpa":
                return "A High Pollution Advisory has been called for " + getFormattedDate();
            case "hw":
                return "A Health Watch has been called for " + getFormattedDate();
            default:
                return "No restrictions on " + getFormattedDate();
        }
    }

    public String getRestrictionDetail() {
        switch(getRestrictionCode()) {
            case "hpa":
                return "A High Pollution Advisory has been called on " + getFormattedDate() + " for Maricopa County. Visit smogwatch.example/alerts for tips, restrictions and more info.";
            case "hw":
                return "A Health Watch has been called on " + getFormattedDate() + " for Maricopa County. Visit smogwatch.example/alerts for tips, restrictions and more info.";
            default:
                return "There are currently no air quality restrictions in Maricopa County. Get real-time air quality updates/tips at smogwatch.example/alerts.";
        }
    }

    /**
     * The advisory is checked first, so when both the advisory and health-watch flags are set the
     * result is "hpa".
     */
    public String getRestrictionCode() {
        if(isAdvisory()) {
            return "hpa";
        } else if(isHealthWatch()) {
            return "hw";
        }

        return "clear";
    }

    public String getDirtRoadsMessage() {
        return dirtRoadsMessage;
    }

    public String getEngineIdlingMessage() {
        return engineIdlingMessage;
    }

    public String getWoodBurningMessage() {
        return woodBurningMessage;
    }

    /**
     * Only "good", "moderate" and "sensitive" get their own flags; every other status string maps
     * to the unhealthy flag.
     */
    public int getStatusIcon() {
        Log.d("Forecast", "STATUS: " + status);
        switch (status) {
            case "good":
                return R.drawable.flag_good;
            case "moderate":
                return R.drawable.flag_moderate;
            case "sensitive":
                return R.drawable.flag_sensitive;
            default:
                return R.drawable.flag_unhealthy;
        }
    }

    /**
     * Non-static inner class used only by getPrimaryPollutant. It implements the raw Comparable,
     * so compareTo casts its argument to Pollutant.
     */
    class Pollutant implements Comparable {

        private String label;
        private int level;

        public Pollutant(int level, String label) {
            this.level = level;
            this.label = label;
        }

        public int getLevel() {
            return level;
        }

        // Descending by level, so the highest pollutant sorts first
        public int compareLevels(Pollutant other) {
            return other.getLevel() - getLevel();
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(Object object) {
            return compareLevels((Pollutant) object);
        }
    }
}
