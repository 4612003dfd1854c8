/*
 * Shows one day's air-quality forecast inside the forecast pager. newInstance stores the day index
 * in the arguments, onCreate reads it back, and onCreateView binds the views and keeps the root
 * invisible. Each onResume fetches that day's Forecast asynchronously, and a UI-thread
 * continuation reveals the root, fills the views through showForecast and sets the chevrons. The
 * chevrons and the AQI info tap read shared state: the dayIndex and forecast fields, and the
 * parent ForecastFragment that moves the pager.
 */
package gov.jalrilin.yuma.ux.forecast;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.feeds.Forecast;
import gov.jalrilin.yuma.ux.content.WebContentActivity;

import java.util.concurrent.Callable;

public class ForecastDetailFragment extends Fragment {
    /**
     * Zero-based page position; onResume treats 0 as the first page and 2 as the last.
     */
    private int dayIndex;
    private TextView currentDateText;
    private TextView temperaturesText;
    private View rootView;
    private ImageView flagImage;
    private TextView weatherTermText;
    private TextView descriptionText;
    private TextView windText;
    private TextView pm25LevelText;
    private TextView pm10LevelText;
    private ImageView weatherIcon;
    /**
     * Stays null until the first fetch in onResume completes, and is replaced on each later
     * resume.
     */
    private Forecast forecast;
    private TextView healthWatchText;
    private TextView highPollutionText;
    private TextView titleText;
    private LinearLayout notificationsLayout;
    private RelativeLayout clearNotification;
    private RelativeLayout healthWatchNotification;
    private RelativeLayout highPollutionNotification;
    private RelativeLayout fineMetricIndicator;
    private RelativeLayout coarseMetricIndicator;
    private ImageView rightChevron;
    private ImageView leftChevron;

    /**
     * Each call redraws every field from the result, so it can run again on each resume without
     * leaving stale advisory state behind.
     */
    private void showForecast(Forecast result) {
        forecast = result;
        Log.d("ForecastDetail", "SETTING FORECAST DATE: " + forecast.getFormattedDate());
        currentDateText.setText(forecast.getFormattedDate());
        temperaturesText.setText(forecast.formatHighLow(getString(R.string.high), getString(R.string.low)));
        descriptionText.setText(forecast.getDescription());
        titleText.setText(getString(R.string.air_quality_index) + " " + forecast.getAqiTitle());

        weatherTermText.setText(forecast.getSummary());
        windText.setText(forecast.getWinds());
        // The icon is made fully transparent before the bitmap loads; if the image task yields
        // null it stays invisible.
        weatherIcon.setAlpha(0.0f);
        // The continuation runs on the UI thread because it touches views.
        forecast.loadImage().continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                if (task.getResult() != null) {
                    weatherIcon.setImageBitmap(task.getResult());
                    weatherIcon.animate().alpha(1.0f).setDuration(150);
                }

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        flagImage.setImageResource(forecast.getStatusIcon());
        // The flag only shows when AQI is at least 1; an AQI of 0 hides it entirely.
        flagImage.setVisibility(forecast.getAqi() < 1 ? View.GONE : View.VISIBLE);

        applyAqiStyle(pm25LevelText, forecast.getFineParticles(), getContext(), fineMetricIndicator);
        applyAqiStyle(pm10LevelText, forecast.getCoarseParticles(), getContext(), coarseMetricIndicator);

        // All three banners are reset first so that exactly one is visible afterwards, even when
        // an earlier call showed a different one.
        hideAllNotifications();

        // Advisory is checked before health watch, so when both hold only the high-pollution
        // banner appears.
        if (forecast.isAdvisory()) {
            showHighPollutionAdvisory(forecast.getPrimaryPollutant());
        } else if (forecast.isHealthWatch()) {
            showHealthWatchAdvisory(forecast.getPrimaryPollutant());
        } else {
            clearNotification.setVisibility(View.VISIBLE);
        }
    }

    private void hideClearNotification() {
        clearNotification.setVisibility(View.GONE);
    }

    /**
     * The banner text is the pollutant name, a space, then the default advisory string.
     */
    private void showHighPollutionAdvisory(String primaryPollutant) {
        highPollutionNotification.setVisibility(View.VISIBLE);
        highPollutionText.setText(primaryPollutant + " " + getString(R.string.high_pollution_default_text));
    }

    private void hideAllNotifications() {
        clearNotification.setVisibility(View.GONE);
        healthWatchNotification.setVisibility(View.GONE);
        highPollutionNotification.setVisibility(View.GONE);
    }

    private void showHealthWatchAdvisory(String primaryPollutant) {
        healthWatchNotification.setVisibility(View.VISIBLE);
        healthWatchText.setText(primaryPollutant + " " + getString(R.string.health_watch_default_text));
    }

    public static ForecastDetailFragment newInstance(int dayIndex) {
        ForecastDetailFragment fragment = new ForecastDetailFragment();
        Bundle args = new Bundle();
        args.putInt("forecastDetailFragmentIndex", dayIndex);
        // The day index travels in the arguments bundle and is read back under the same key in
        // onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ForecastDetail", "Forecast fragment view created");
        // This local shadows the rootView field; the field is assigned further down once wiring is
        // done.
        View rootView = inflater.inflate(R.layout.fragment_forecast_detail, container, false);

        notificationsLayout = (LinearLayout) rootView.findViewById(R.id.notifications_layout);
        clearNotification = (RelativeLayout) rootView.findViewById(R.id.clear_notification);
        highPollutionNotification = (RelativeLayout) rootView.findViewById(R.id.high_pollution_advisory_notification);
        healthWatchNotification = (RelativeLayout) rootView.findViewById(R.id.health_watch_notification);
        coarseMetricIndicator = (RelativeLayout) rootView.findViewById(R.id.coarse_metric_indicator);
        fineMetricIndicator = (RelativeLayout) rootView.findViewById(R.id.fine_metric_indicator);
        currentDateText = (TextView) rootView.findViewById(R.id.current_date_text);
        temperaturesText = (TextView) rootView.findViewById(R.id.forecast_temperatures);
        weatherTermText = (TextView) rootView.findViewById(R.id.forecast_weather_term);
        descriptionText = (TextView) rootView.findViewById(R.id.forecast_description);
        windText = (TextView) rootView.findViewById(R.id.forecast_wind);
        pm10LevelText = (TextView) rootView.findViewById(R.id.pm10_level_text);
        pm25LevelText = (TextView) rootView.findViewById(R.id.pm25_level_text);
        weatherIcon = (ImageView) rootView.findViewById(R.id.forecast_weather_icon);
        healthWatchText = (TextView) rootView.findViewById(R.id.health_watch_notification_text);
        highPollutionText = (TextView) rootView.findViewById(R.id.high_pollution_advisory_text);
        titleText = (TextView) rootView.findViewById(R.id.forecast_title);

        rightChevron = (ImageView) rootView.findViewById(R.id.right_chevron);
        leftChevron = (ImageView) rootView.findViewById(R.id.left_chevron);
        // Starts hidden for page 0; both chevrons are set correctly in onResume once the fetch
        // completes.
        leftChevron.setVisibility(View.INVISIBLE);

        flagImage = (ImageView) rootView.findViewById(R.id.flag_image);

        // Title and asset name are resolved now from resources, so these two taps do not depend on
        // the fetched forecast.
        WebContentActivity.openOnClick(getActivity(), rootView.findViewById(R.id.fine_metric_layout), getString(R.string.fine_particles), getString(R.string.fine_particles_html));
        WebContentActivity.openOnClick(getActivity(), rootView.findViewById(R.id.coarse_metric_layout), getString(R.string.coarse_particles), getString(R.string.coarse_particles_html));

        // These values are read at click time because forecast stays null until the fetch
        // completes. A tap before that makes the callable throw, and no content page opens.
        WebContentActivity.openOnClickLazy(getActivity(), rootView.findViewById(R.id.aqi_metric_layout), new Callable<String>() {
            @Override
            public String call() throws Exception {
                return forecast.getAqiTitle();
            }
        }, new Callable<String>() {
            @Override
            public String call() throws Exception {
                return getString(Forecast.getSeverityHtmlRes(forecast.getAqi()));
            }
        });

        // The parent fragment must be a ForecastFragment; otherwise creating the view throws
        // ClassCastException.
        final ForecastFragment forecastFragment = (ForecastFragment) getParentFragment();

        // Moves the parent pager one page forward; onResume hides this chevron on index 2, so it
        // is only reachable from earlier pages once loaded.
        rightChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forecastFragment.selectPage(dayIndex + 1);
            }
        });

        leftChevron.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one page back; onResume hides this chevron on index 0.
                forecastFragment.selectPage(dayIndex - 1);
            }
        });

        this.rootView = rootView;
        // Kept invisible until the fetch continuation in onResume runs, so the layout's unfilled
        // views are never shown.
        this.rootView.setVisibility(View.INVISIBLE);

        // Opens the fixed forecast page through ACTION_VIEW, leaving the choice of app to the
        // system.
        rootView.findViewById(R.id.extended_forecast_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.forecast-agency.example/yuma/forecast"));
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments dayIndex keeps its default of 0, the first page.
        if (getArguments() != null) dayIndex = getArguments().getInt("forecastDetailFragmentIndex");
    }

    /**
     * Takes a TextView and applies styling based on the supplied AQI value.
     */
    public void applyAqiStyle(TextView textView, int aqiValue, Context context, View... relatedViews) {
        // Severity decides both background and text colour: good and moderate drawables get blue
        // text and every other drawable gets white. The related views get the same background, and
        // those that are TextViews get the same text colour. The value is shown as a number only
        // when positive, so 42 is shown as "42", while 0 or a negative value shows the tbd string.
        int drawableRes = Forecast.getSeverityDrawable(aqiValue);
        int textColor = ContextCompat.getColor(context, drawableRes == R.drawable.metric_severity_moderate
                || drawableRes == R.drawable.metric_severity_good
                ? R.color.bubble_text_blue : R.color.bubble_text_white);

        textView.setTextColor(textColor);

        if (relatedViews.length > 0) {
            for (View view : relatedViews) {
                view.setBackgroundResource(drawableRes);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(textColor);
                }
            }
        }

        textView.setBackgroundResource(drawableRes);

        if (aqiValue > 0) {
            textView.setText(String.valueOf(aqiValue));
        } else {
            textView.setText(R.string.tbd);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.d("ForecastDetail", "Resuming at Index: " + dayIndex);

        // The fetch repeats on every resume, so returning to a page shows fresh data rather than
        // what was loaded earlier.
        Forecast.fetchForecast(dayIndex).continueWith(new Continuation<Forecast, Object>() {
            @Override
            public Object then(Task<Forecast> task) {
                Log.d("ForecastDetail", "Set view to visible...");
                // The page becomes visible even when no forecast came back, so the user sees the
                // layout rather than a blank area.
                rootView.setVisibility(View.VISIBLE);
                Forecast result = task.getResult();

                if (result != null) {
                    Log.d("ForecastDetail", "Displaying results for date " + result.getFormattedDate());
                    showForecast(result);
                } else {
                    Log.d("ForecastDetail", "No result was found at index: " + dayIndex);
                    // On a null result only the banners are hidden; the other fields keep whatever
                    // they showed before, or the layout's defaults.
                    hideAllNotifications();
                }

                // For example, dayIndex 1 shows both chevrons, 0 hides the left one and 2 hides
                // the right one.
                leftChevron.setVisibility(dayIndex == 0 ? View.INVISIBLE : View.VISIBLE);
                rightChevron.setVisibility(dayIndex == 2 ? View.INVISIBLE : View.VISIBLE);

                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
