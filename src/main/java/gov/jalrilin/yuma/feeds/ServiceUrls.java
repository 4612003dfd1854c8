package gov.jalrilin.yuma.feeds;

import android.util.Log;

import java.util.Locale;

public class ServiceUrls {

    /**
     * Holds a lower-case language code from Locale, "en" until setLanguage is called.
     */
    private static String language = "en";

    /**
     * The feed's base address: the system property "yuma.feed.url" where it is set, e.g. a feed
     * served on this machine.
     */
    private static String getFeedBase() {
        return System.getProperty("yuma.feed.url", "https://forecast-feed.example");
    }

    public static String getForecastUrl() {
        Log.d("ROUTER", "http://forecast-feed.example/" + language + "/forecasts/current.json");
        return getFeedBase() + "/" + language + "/forecasts/current.json";
    }

    public static void setLanguage(Locale locale) {
        language = locale.getLanguage();
    }

    public static String getTopicsUrl() {
        Log.d("ROUTER", "http://forecast-feed.example/" + language + "/topics.json");
        return getFeedBase() + "/" + language + "/topics.json";
    }
}
