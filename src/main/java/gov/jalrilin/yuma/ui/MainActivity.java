/*
 * Hosts four tabs in one container and swaps in a fresh fragment when a tab button is clicked. It
 * also serves as the sharing and page-tracking callback for those fragments. On first creation it
 * sets the feed language from the device locale, syncs push topic subscriptions and shows the
 * Today tab. Sharing builds a SEND intent aimed at one app and, when that app is absent, opens the
 * service's web share page with the text in its query. The forecast pager reports its page through
 * onPageChanged and reads it back with getCurrentPage.
 */
package gov.jalrilin.yuma.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import gov.jalrilin.yuma.FragmentInteractionListener;
import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.feeds.Forecast;
import gov.jalrilin.yuma.feeds.ServiceUrls;
import gov.jalrilin.yuma.feeds.TopicManager;
import gov.jalrilin.yuma.ui.airquality.AirQualityFragment;
import gov.jalrilin.yuma.ui.more.MoreFragment;
import gov.jalrilin.yuma.ui.today.TodayFragment;
import gov.jalrilin.yuma.ux.forecast.ForecastFragment;

import java.util.Locale;

/**
 * The launcher: hosts the four tabs, and shares forecasts for them.
 */
public class MainActivity extends BaseActivity
        implements FragmentInteractionListener, ForecastFragment.ForecastPageListener {

    /**
     * The last page reported by the forecast pager; it starts at 0 and is not saved in the
     * instance state.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.navigation_toolbar));

        showTabOnClick(R.id.today_tab, TodayFragment.class);
        showTabOnClick(R.id.forecast_tab, ForecastFragment.class);
        showTabOnClick(R.id.air_quality_tab, AirQualityFragment.class);
        showTabOnClick(R.id.more_tab, MoreFragment.class);

        // Once when the app starts, not when the activity is recreated.
        if (savedInstanceState == null) {
            ServiceUrls.setLanguage(Locale.getDefault());
            TopicManager.syncTopicSubscriptions();
            showTab(TodayFragment.class);
        }
    }

    private void showTabOnClick(int buttonId, final Class<? extends Fragment> tab) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTab(tab);
            }
        });
    }

    /**
     * Each call builds a new instance and replaces whatever the container holds, adding no back
     * stack entry; the commit takes effect on a later pass of the main loop.
     */
    private void showTab(Class<? extends Fragment> tab) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, Fragment.instantiate(this, tab.getName()))
                .commit();
    }

    @Override
    public void shareOnFacebook(Forecast forecast) {
        // A null forecast shares nothing. Facebook gets the longer detail text and Twitter gets
        // the headline.
        if (forecast != null) {
            share("com.facebook.katana", forecast.getRestrictionDetail(),
                    "https://www.facebook.com/sharer/sharer.php?quote=");
        }
    }

    @Override
    public void postToTwitter(Forecast forecast) {
        if (forecast != null) {
            share("com.twitter.android", forecast.getRestrictionHeadline(),
                    "https://twitter.com/intent/tweet?text=");
        }
    }

    /**
     * Shares the text in the given app, or where that app is missing, on the site's share page
     * in the browser.
     */
    private void share(String appPackage, String text, String sharePageUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(appPackage)
                .putExtra(Intent.EXTRA_TEXT, text);
        // setPackage limits the intent to that one app, so when the app is not installed
        // startActivity throws instead of showing a chooser. The catch then percent-encodes the
        // text into the share URL, so "Bad air" becomes "Bad%20air".
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sharePageUrl + Uri.encode(text))));
        }
    }

    @Override
    public void onPageChanged(int page) {
        currentPage = page;
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }
}
