/*
 * Drives MainActivity end to end under Robolectric against TestFeed's server, relaunching it
 * before each test and waiting until the Today tab shows its AQI. Helpers click tabs, pick toolbar
 * menu items by title and collect started intents by polling the shadow application. All of them
 * go through TestFeed.await, so the main looper and background loads keep running. install
 * registers fake apps and turns on activity checking, so an intent nothing handles throws
 * ActivityNotFoundException and the browser fallbacks can be observed. The tests cover the Today
 * and Forecast tabs' contents, sharing, the Air Quality and More tabs' buttons, and the push topic
 * sync at start-up.
 */
package gov.jalrilin.yuma.ui;

import static gov.jalrilin.yuma.TestFeed.await;
import static gov.jalrilin.yuma.TestFeed.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.amazonaws.mobile.AWSMobileClient;
import com.amazonaws.mobile.push.PushManager;
import com.amazonaws.mobile.push.SnsTopic;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.TestFeed;
import gov.jalrilin.yuma.feeds.TopicManager;
import gov.jalrilin.yuma.ux.content.WebContentActivity;
import gov.jalrilin.yuma.ux.forecast.ForecastGlossaryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        TestFeed.serve();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A non-empty AQI level means the Today fragment has received the served forecast; later
        // checks on its views rely on this.
        await(() -> text(R.id.today_aqi_level).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A tab click replaces the container's fragment through an asynchronous commit, so this waits
     * until exactly one fragment is attached and its view exists.
     */
    private void tab(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        await(() -> activity.getSupportFragmentManager().getFragments().size() == 1
                && activity.getSupportFragmentManager().getFragments().get(0).getView() != null);
    }

    /**
     * The toolbar menu may still be empty right after a tab change, so this waits for items first.
     * Selecting goes through onMenuItemSelected with the options-panel feature, and a missing
     * title fails the test.
     */
    private void menu(int title) throws InterruptedException {
        Menu menu = ((Toolbar) activity.findViewById(R.id.navigation_toolbar)).getMenu();
        await(() -> menu.size() > 0);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("No menu item " + activity.getString(title));
    }

    /**
     * getNextStartedActivity consumes the intent it returns, and the one-element array lets the
     * lambda hand that intent out of await.
     */
    private Intent nextStarted() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent[] started = new Intent[1];
        await(() -> (started[0] = app.getNextStartedActivity()) != null);
        return started[0];
    }

    /** Installs an app whose activity takes the filter; starting an intent nothing takes throws. */
    private static void install(String packageName, IntentFilter filter) throws Exception {
        // The component gets an activity entry and a filter. CATEGORY_DEFAULT is added because an
        // implicit startActivity only matches filters that carry it.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        // Without this, Robolectric records unresolved intents as started, and the fallbacks would
        // never run.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private static IntentFilter browser() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        return filter;
    }

    @Test
    public void todayTabShowsServedForecast() throws Exception {
        // day(0) reads the served copy, so the expectations follow whatever the sample holds.
        JSONObject today = day(0);
        assertEquals(today.getString("summary"), text(R.id.forecast_weather_term));
        assertEquals(today.getString("winds"), text(R.id.forecast_wind));
        assertEquals(today.getString("wood_burning_message"), text(R.id.wood_burning_label));
        assertEquals(today.getInt("high") + "° High, " + today.getInt("low") + "° Low",
                text(R.id.forecast_temperatures));
        assertEquals("Air Quality Index: " + today.getString("aqi_title"), text(R.id.forecast_title));

        // A health watch without an advisory: only its banner, naming the highest pollutant.
        ViewGroup banners = activity.findViewById(R.id.notifications_layout);
        assertEquals(1, banners.getChildCount());
        assertEquals(R.id.health_watch_notification, banners.getChildAt(0).getId());
        assertEquals("PM 10 " + activity.getString(R.string.health_watch_default_text),
                text(R.id.health_watch_notification_text));

        assertEquals(String.valueOf(today.getInt("aqi")), text(R.id.today_aqi_level));
        assertEquals(String.valueOf(today.getInt("coarse_particles")), text(R.id.today_pm10_level));
        assertEquals(String.valueOf(today.getInt("fine_particles")), text(R.id.today_pm25_level));
    }

    @Test
    public void forecastTabHasOnePageADayAndChevronsMove() throws Exception {
        tab(R.id.forecast_tab);
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        Fragment forecastTab = activity.getSupportFragmentManager().getFragments().get(0);
        View page = page(forecastTab, 0);
        await(() -> page.getVisibility() == View.VISIBLE);
        // The first page has nothing to its left, so only its right chevron is shown.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.left_chevron).getVisibility());
        page.findViewById(R.id.right_chevron).performClick();
        assertEquals(1, pager.getCurrentItem());

        View next = page(forecastTab, 1);
        await(() -> next.getVisibility() == View.VISIBLE);
        assertEquals(day(1).getString("summary"),
                ((TextView) next.findViewById(R.id.forecast_weather_term)).getText().toString());

        // The last day is clear: its clear banner shows, and PM 2.5 its fine particles.
        View last = page(forecastTab, 2);
        await(() -> last.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, last.findViewById(R.id.clear_notification).getVisibility());
        assertEquals(String.valueOf(day(2).getInt("fine_particles")),
                ((TextView) last.findViewById(R.id.pm25_level_text)).getText().toString());
        next.findViewById(R.id.left_chevron).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * Matches pages by their forecastDetailFragmentIndex argument rather than by list position,
     * and waits until that page's view exists.
     */
    private static View page(Fragment forecastTab, int index) throws InterruptedException {
        View[] found = new View[1];
        await(() -> {
            for (Fragment page : forecastTab.getChildFragmentManager().getFragments()) {
                if (page.getArguments().getInt("forecastDetailFragmentIndex") == index) {
                    found[0] = page.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void forecastGlossaryItemOpensGlossary() throws Exception {
        tab(R.id.forecast_tab);
        menu(R.string.glossary);
        assertEquals(ForecastGlossaryActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareItemsShareForecastTextWithBrowserFallback() throws Exception {
        // Only the Facebook app and a browser are installed, so the Facebook share resolves to the
        // app while Twitter's falls back to the web tweet page.
        install("com.facebook.katana", new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        install("org.example.browser", browser());
        menu(R.string.share_on_facebook);
        Intent shared = nextStarted();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("com.facebook.katana", shared.getPackage());
        String detail = shared.getStringExtra(Intent.EXTRA_TEXT);
        // Facebook gets the detail text, worded "called on", while Twitter below gets the
        // headline, worded "called for".
        assertTrue(detail, detail.startsWith("A Health Watch has been called on "));

        // No Twitter app: the Forecast tab's item opens the tweet page with the day's headline.
        tab(R.id.forecast_tab);
        menu(R.string.post_to_twitter);
        Uri tweet = nextStarted().getData();
        assertEquals("twitter.com", tweet.getHost());
        assertTrue(tweet.getQueryParameter("text"), tweet.getQueryParameter("text").startsWith("A Health Watch has been called for "));
    }

    @Test
    public void airQualityButtonsOpenTheirPages() throws Exception {
        tab(R.id.air_quality_tab);
        // Each row holds the button id, the expected title string and the expected page string;
        // every click must start WebContentActivity with them as extras.
        int[][] pages = {
                {R.id.good_button, R.string.good, R.string.good_html},
                {R.id.moderate_button, R.string.moderate, R.string.moderate_html},
                {R.id.sensitive_button, R.string.unhealthy_for_sensitive, R.string.sensitive_html},
                {R.id.unhealthy_button, R.string.unleathy, R.string.unhealthy_html},
                {R.id.very_unhealthy_button, R.string.very_unhealthy, R.string.very_unhealthy_html},
                {R.id.dangerous_button, R.string.dangerous, R.string.dangerous_html}};
        // nextStarted consumes each intent, so every click is checked against its own.
        for (int[] page : pages) {
            activity.findViewById(page[0]).performClick();
            Intent intent = nextStarted();
            assertEquals(WebContentActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(activity.getString(page[1]), intent.getStringExtra("ContentActivityTitleParam"));
            assertEquals(activity.getString(page[2]), intent.getStringExtra("ContentActivityContentsParam"));
        }
    }

    @Test
    public void moreTabButtonsStartIntentsWithFallback() throws Exception {
        // The fake Facebook app handles fb-scheme views, so the app intent resolves. Twitter's app
        // scheme has no handler and throws, which leaves its web page to the browser.
        IntentFilter facebook = new IntentFilter(Intent.ACTION_VIEW);
        facebook.addDataScheme("fb");
        install("com.facebook.katana", facebook);
        install("org.example.browser", browser());
        tab(R.id.more_tab);
        activity.findViewById(R.id.facebook_button).performClick();
        assertEquals("fb", nextStarted().getData().getScheme());
        // No Twitter app: the browser opens the same page.
        activity.findViewById(R.id.twitter_button).performClick();
        assertEquals("twitter.com", nextStarted().getData().getHost());
        activity.findViewById(R.id.visit_website_button).performClick();
        assertEquals("http://agency.example", nextStarted().getDataString());
    }

    @Test
    public void startUpSyncSubscribesDeviceLanguageTopic() throws Exception {
        // The topic names come from the system property that TestFeed set, EN first and ES second.
        PushManager push = AWSMobileClient.defaultMobileClient().getPushManager();
        String[] arns = System.getProperty("yuma.push.topics").split(",");
        SnsTopic english = push.getTopics().get(arns[0]);
        SnsTopic spanish = push.getTopics().get(arns[1]);
        // The sync already ran when startApp launched the activity; the device's default locale is
        // expected to pick the English topic only.
        await(english::isSubscribed);
        assertFalse(spanish.isSubscribed());

        // A device left on the other language's topic is moved to its own.
        push.unsubscribeFromTopic(english);
        push.subscribeToTopic(spanish);
        TopicManager.syncTopicSubscriptions();
        await(() -> english.isSubscribed() && !spanish.isSubscribed());
    }
}
