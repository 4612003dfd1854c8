package gov.jalrilin.yuma.feeds;

import android.util.Log;

import java.util.Locale;

public class ServiceUrls {

    /**
     * Holds a lower-case language code from Locale, "en" until setLanguage is called.
     */
    private static String language = "en";

    public static String getForecastUrl() {
        Log.d("ROUTER", "http://forecast-feed.example/" + language + "/forecasts/current.json");
        return "https://forecast-feed.example/" + language + "/forecasts/current.json";
    }

    public static void setLanguage(Locale locale) {
        language = locale.getLanguage();
    }

    public static String getTopicsUrl() {
        Log.d("ROUTER", "http://forecast-feed.example/" + language + "/topics.json");
        return "https://forecast-feed.example/" + language + "/topics.json";
    }
}
