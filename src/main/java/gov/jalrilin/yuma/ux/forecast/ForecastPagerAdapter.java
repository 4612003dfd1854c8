/*
 * Supplies the forecast pager with one ForecastDetailFragment per day, the page count from
 * Forecast and a weekday name as each page title.
 */
package gov.jalrilin.yuma.ux.forecast;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import gov.jalrilin.yuma.feeds.Forecast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ForecastPagerAdapter extends FragmentStatePagerAdapter {
    Context context = null;

    public ForecastPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // A new detail page is made for each position, with the position passed in as its day
        // index.
        return ForecastDetailFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // The page count comes straight from Forecast, so the pager shows as many days as it
        // reports.
        return Forecast.getForecastCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return formatDayName(position);
    }

    /**
     * Adds whole days to the current time and formats the full weekday name in the device locale.
     * For example, index 1 adds 86,400,000 ms, so on a Monday it returns "Tuesday".
     */
    public String formatDayName(int dayIndex) {
        Date forecastDate = new Date();
        forecastDate.setTime(forecastDate.getTime() + ((dayIndex) * 24 * 60 * 60 * 1000));
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format.format(forecastDate);
    }
}
