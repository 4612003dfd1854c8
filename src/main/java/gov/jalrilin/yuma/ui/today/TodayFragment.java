/*
 * Shows today's air quality forecast. onCreateView looks up every view and hides the root.
 * onResume fetches a Forecast in the background and then, on the UI thread, reveals the root and
 * passes any non-null result to bindForecast, which fills in text, colors, icons and notification
 * panels. The fetched Forecast is kept in a field that bindForecast, the lazy AQI detail page and
 * the two share menu items all read; the menu items hand it to the host activity through
 * FragmentInteractionListener. View fields are only set in onCreateView, which comes before
 * onResume in the fragment lifecycle, so binding happens after they exist.
 */
package gov.jalrilin.yuma.ui.today;

import bolts.Continuation;
import bolts.Task;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gov.jalrilin.yuma.FragmentInteractionListener;
import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.feeds.Forecast;
import gov.jalrilin.yuma.ux.content.WebContentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.Callable;

/**
 * The "Today" tab fragment, this displays all the information for the current AQI.
 */
public class TodayFragment extends Fragment {

    // Pollutant levels
    private TextView todayPm25Level;
    private TextView todayPm10Level;
    private TextView todayAqiLevel;
    private TextView todayAqiLabel;

    // AQI Level components
    private RelativeLayout pm25Container;
    private RelativeLayout pm10Container;
    private RelativeLayout aqiContainer;


    // Actions Layout Components
    private TextView woodBurningLabel;
    private TextView leafBlowingLabel;
    private TextView offHighwayVehiclesLabel;

    // Forecast
    private TextView forecastDescription;
    private TextView forecastWeatherTerm;
    private TextView forecastWind;
    private TextView forecastTitle;
    private TextView forecastTemperatures;
    private TextView currentDayText;
    private TextView currentDateText;
    ImageView forecastIcon;


    // Notifications Layout Components
    private LinearLayout notificationsLayout;
    private LinearLayout healthWatchTextLayout;
    private TextView healthWatchNotificationText;
    private TextView highPollutionAdvisoryText;
    private TextView healthWatchNoBurnWarning;

    // Share Icon
    private MenuItem shareItem;
    private MenuItem postItem;


    // Forecast object for sharing
    private Forecast forecast;

    // Only show the progress bar if there's no data yet
    private ProgressDialog progressDialog;

    //Icons for chevrons
    private ImageView dirtRoadChevron;
    private ImageView engineIdlingChevron;
    private ImageView woodBurningChevron;

    //prevent forecast text from showing
    private View rootView;

    /**
     * These notification panels are found once in onCreateView and later removed from and re-added
     * to notificationsLayout, so these fields keep them alive while they are detached.
     */
    private RelativeLayout healthWatchNotification;
    private RelativeLayout highPollutionAdvisoryNotification;
    private RelativeLayout clearNotification;

    /**
     * These rows open detail pages, and bindForecast sets them clickable each time a forecast is
     * bound.
     */
    private View woodBurning;
    private View engineIdling;
    private View dirtRoads;

    /**
     * Holds the host activity from onAttach until onDetach, and is used by the share and post menu
     * items.
     */
    private FragmentInteractionListener listener;


    /**
     * Tints the restriction icon and sets its background resource
     * @param resId id of the restriction ImageView
     * @param isOn whether the restriction is in effect
     */
    private void setRestrictionIcon(int resId, boolean isOn){
        // Returns without doing anything when the fragment has no view, such as after
        // onDestroyView, because the image is looked up through that view.
        if(getView() == null) return;

        ImageView imageView = (ImageView)getView().findViewById(resId);

        // Set the color of the drawable
        Drawable drawable = imageView.getDrawable();
        // An active restriction gets a white tint on the restriction_on background, and an
        // inactive one a blue tint on restriction_off. getColor resolves the color resource id to
        // an ARGB value before tinting.
        int color = isOn ? R.color.bubble_text_white : R.color.bubble_text_blue;
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(),color));

        // Set the resource on the layout
        int resource =  isOn ? R.drawable.restriction_on : R.drawable.restriction_off;
        imageView.setBackgroundResource(resource);
    }

    /**
     * Styles one level bubble by severity. The background drawable comes from
     * Forecast.getSeverityDrawable, and the text is blue on the good and moderate backgrounds and
     * white on every other background. Each extra view gets the same background, and any TextView
     * among them also gets the same text color, so a number and its label match.
     */
    private void setLevel(TextView textView, int severity, Context c, View ...otherViews){
        int color;
        int resourceId = Forecast.getSeverityDrawable(severity);
        if(resourceId == R.drawable.metric_severity_moderate ||
                resourceId == R.drawable.metric_severity_good){
            color = R.color.bubble_text_blue;
        }else{
            color = R.color.bubble_text_white;
        }
        color = ContextCompat.getColor(c,color);
        textView.setTextColor(color);

        if(otherViews.length > 0){
            for(View otherView : otherViews){
                otherView.setBackgroundResource(resourceId);

                if(otherView instanceof TextView){
                    ((TextView) otherView).setTextColor(color);
                }
            }
        }

        textView.setBackgroundResource(resourceId);

        // Only a positive severity is shown as a number: 42 shows "42", while 0 or a negative
        // value shows the tbd string.
        if(severity > 0) textView.setText(String.valueOf(severity));
        else textView.setText(R.string.tbd);
    }

    /**
     * Touches views, so it must run on the UI thread; onResume calls it through
     * Task.UI_THREAD_EXECUTOR. The forecast is stored first, so later clicks and menu actions see
     * the newest one.
     */
    private void bindForecast(final Forecast forecast){
        this.forecast = forecast;

        // ***** Restriction layout *****
        setRestrictionIcon(R.id.wood_burning_restriction_image,forecast.isWoodBurning());
        setRestrictionIcon(R.id.leaf_blowing_restriction_image,forecast.isEngineIdling());
        setRestrictionIcon(R.id.atv_restriction_image,forecast.isDirtRoads());

        woodBurning.setClickable(true);
        engineIdling.setClickable(true);
        dirtRoads.setClickable(true);

        // ***** Actions layout *****
        woodBurningLabel.setText(forecast.getWoodBurningMessage());
        leafBlowingLabel.setText(forecast.getEngineIdlingMessage());
        offHighwayVehiclesLabel.setText(forecast.getDirtRoadsMessage());


        // ***** Notifications Layout Components *****
        clearNotifications();

        // The panel container has just been emptied, so repeated binds on each resume don't stack
        // panels. Exactly one panel is then added: an advisory takes priority over a health watch,
        // and the clear panel is shown when neither flag is set.
        if(forecast.isAdvisory()) {
            showHighPollutionNotification(forecast.getPrimaryPollutant());
        }else if(forecast.isHealthWatch()){
            showHealthWatchNotification(forecast.getPrimaryPollutant());
        } else if(forecast.isHealthWatch() == false && forecast.isAdvisory() == false){
            showClearNotification();
        }






        // The no-burn warning is attached to or detached from the health watch text layout rather
        // than hidden, and looking it up by id tells whether it is attached right now. It is
        // attached when isBurnSeason returns true and detached otherwise. The field keeps the view
        // so that a later bind can re-add it.
        TextView textView = (TextView) healthWatchTextLayout.findViewById(R.id.health_watch_notification_no_burn_warning);
        if(isBurnSeason() && textView == null) {

            healthWatchTextLayout.addView(healthWatchNoBurnWarning);
        }else if(textView!=null && !isBurnSeason()) {

            healthWatchTextLayout.removeViewInLayout(healthWatchNoBurnWarning);
        }

        // ***** Air Quality Index Layout Components *****
        forecastTemperatures.setText(forecast.formatHighLow(getString(R.string.high),getString(R.string.low)));
        forecastWeatherTerm.setText(forecast.getSummary());
        forecastWind.setText(forecast.getWinds());
        forecastDescription.setText(forecast.getLongDescription());
        forecastTitle.setText(getString(R.string.air_quality_index) + " " + forecast.getAqiTitle());

        // ***** Levels: PM25, AQI, PM10 *****
        setLevel(todayPm25Level, forecast.getFineParticles(),getContext(),pm25Container);
        setLevel(todayPm10Level, forecast.getCoarseParticles(),getContext(),pm10Container);
        // The AQI bubble also recolors its label and its container, so all three share one
        // severity style.
        setLevel(todayAqiLevel,forecast.getAqi(), getContext(),todayAqiLabel,aqiContainer);


        // ***** Forecast weather icon *****
        forecastIcon.setAlpha(0.0F);
        forecast.loadImage().continueWith(new Continuation<Bitmap, Object>() {
            @Override
            public Object then(Task<Bitmap> task) {
                if(task.getResult() != null){
                    forecastIcon.setImageBitmap(task.getResult());
                    forecastIcon.animate().alpha(1).setDuration(100);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

        currentDateText.setText(forecast.getFormattedDate());
        Log.d("TodayFragment","Weekday?");
        Log.d("TodayFragment", "WEEKDAY: " + forecast.getDayName());
        currentDayText.setText(forecast.getDayName());

    }


    /**
     * Builds this year's two bounds with lenient GregorianCalendar arithmetic, where months are
     * zero-based. (year, 3, -1) is April's day -1, which rolls back to March 30, and (year, 10, 1)
     * is November 1, both at local midnight. The method returns true before the first bound or
     * after the second, for example in January or December, and false in between, for example in
     * July.
     */
    private boolean isBurnSeason(){
        Date currentDate = new Date();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);

        Calendar startDate = new GregorianCalendar(year, 3, -1);
        Date startNoBurnSeason = new Date();
        startNoBurnSeason.setTime(startDate.getTimeInMillis());

        Calendar endDate = new GregorianCalendar(year, 10, 1);
        Date endNoBurnSeason = new Date();
        endNoBurnSeason.setTime(endDate.getTimeInMillis());

        if (currentDate.before(startNoBurnSeason) || currentDate.after(endNoBurnSeason)) {

            return true;
        } else {


            return false;
        }

    }

    /**
     * Clears again before adding, so the clear panel never joins a layout that still holds another
     * panel.
     */
    private void showClearNotification(){
        if(notificationsLayout != null){
            clearNotifications();
            notificationsLayout.addView(clearNotification);
        }
    }

    /**
     * Unlike showClearNotification, this method does not clear first, so the caller must empty
     * notificationsLayout beforehand, as bindForecast does. The text is the pollutant name
     * followed by the default advisory string.
     */
    private void showHighPollutionNotification(String pollutant){
        if(notificationsLayout != null){
            notificationsLayout.addView(highPollutionAdvisoryNotification);
            String advisoryText = pollutant + " " + getString(R.string.high_pollution_default_text);
            highPollutionAdvisoryText.setText(advisoryText);
        }
    }

    private void clearNotifications(){
        if(notificationsLayout != null){
            // Whether or not this branch runs, the layout ends with no children.
            if(notificationsLayout.getChildCount() > 0){
                notificationsLayout.removeAllViews();
            }
        }

    }

    /**
     * Works like the advisory case, but with the health watch panel and its text.
     */
    private void showHealthWatchNotification(String pollutant){
        if(notificationsLayout != null){
            notificationsLayout.addView(healthWatchNotification);
            String watchText = pollutant + " " + getString(R.string.health_watch_default_text);
            healthWatchNotificationText.setText(watchText);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference is taken here once. The panels and the no-burn warning are held in
        // fields so they survive being removed from their parents later.
        View view = inflater.inflate(R.layout.fragment_today,container,false);

        // Load up all the component views
        notificationsLayout = (LinearLayout) view.findViewById(R.id.notifications_layout);
        healthWatchTextLayout = (LinearLayout)view.findViewById(R.id.health_watch_text_layout);
        clearNotification = (RelativeLayout)view.findViewById(R.id.clear_notification);
        highPollutionAdvisoryNotification = (RelativeLayout) view.findViewById(R.id.high_pollution_advisory_notification);
        healthWatchNotification = (RelativeLayout) view.findViewById(R.id.health_watch_notification);
        currentDateText = (TextView)view.findViewById(R.id.current_date_text);
        forecastTemperatures = (TextView) view.findViewById(R.id.forecast_temperatures);
        forecastTitle = (TextView) view.findViewById(R.id.forecast_title);
        forecastWeatherTerm = (TextView) view.findViewById(R.id.forecast_weather_term);
        forecastDescription = (TextView) view.findViewById(R.id.forecast_description);
        forecastWind = (TextView) view.findViewById(R.id.forecast_wind);
        forecastIcon = (ImageView) view.findViewById(R.id.forecast_weather_icon);
        healthWatchNotificationText = (TextView)view.findViewById(R.id.health_watch_notification_text);
        highPollutionAdvisoryText = (TextView)view.findViewById(R.id.high_pollution_advisory_text);
        healthWatchNoBurnWarning = (TextView)view.findViewById(R.id.health_watch_notification_no_burn_warning);
        woodBurningLabel = (TextView) view.findViewById(R.id.wood_burning_label);
        leafBlowingLabel = (TextView) view.findViewById(R.id.leaf_blowing_label);
        offHighwayVehiclesLabel = (TextView) view.findViewById(R.id.off_highway_vehicles_label);
        todayPm10Level = (TextView) view.findViewById(R.id.today_pm10_level);
        todayPm25Level = (TextView) view.findViewById(R.id.today_pm25_level);
        todayAqiLevel = (TextView) view.findViewById(R.id.today_aqi_level);
        todayAqiLabel = (TextView) view.findViewById(R.id.today_aqi_label);
        currentDayText = (TextView)view.findViewById(R.id.current_day_text);
        pm25Container = (RelativeLayout) view.findViewById(R.id.pm25_container);
        aqiContainer = (RelativeLayout) view.findViewById(R.id.aqi_container);
        pm10Container = (RelativeLayout) view.findViewById(R.id.pm10_container);
        dirtRoadChevron = (ImageView) view.findViewById(R.id.dirtRoadChevron);
        engineIdlingChevron = (ImageView) view.findViewById(R.id.engineIdlingChevron);
        woodBurningChevron = (ImageView) view.findViewById(R.id.woodBurningChevron);
        woodBurning = view.findViewById(R.id.wood_burning);
        engineIdling = view.findViewById(R.id.engine_idling);
        dirtRoads = view.findViewById(R.id.dirt_roads);

        // Set up action detail pages


        WebContentActivity.openOnClick(getActivity(), woodBurning, getString(R.string.wood_burning), getString(R.string.woodburning_html));
        WebContentActivity.openOnClick(getActivity(), engineIdling, getString(R.string.engine_idling), getString(R.string.engine_html));
        WebContentActivity.openOnClick(getActivity(), dirtRoads, getString(R.string.dirt_roads), getString(R.string.dirt_roads_html));

        // open the details of the forecast
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.fine_metric_layout),getString(R.string.fine_particles),getString(R.string.fine_particles_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.coarse_metric_layout),getString(R.string.coarse_particles),getString(R.string.coarse_particles_html));

        // The AQI page uses the lazy variant, so its title and HTML are read from the forecast
        // field when tapped rather than now, when the field may still be null or hold an older
        // forecast. Forecast.getSeverityHtmlRes picks the HTML resource from the AQI value.
        WebContentActivity.openOnClickLazy(getActivity(), view.findViewById(R.id.aqi_metric_layout), new Callable() {
            @Override
            public String call() {
                return forecast.getAqiTitle();
            }
        }, new Callable() {
            @Override
            public String call() {
                return getString(Forecast.getSeverityHtmlRes(forecast.getAqi()));
            }
        });

        // Only show the progress bar if there's no data yet
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle(R.string.loading_forecast);
        progressDialog.setMessage(getResources().getString(R.string.loading_message));

        // Hide content till loaded
        rootView = view;
        // The root stays invisible until the first fetch completes, whatever its result, so empty
        // placeholder text is never shown.
        rootView.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Fails fast with a descriptive ClassCastException when the host does not implement the
        // listener interface.
        try {
            listener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationDrawerFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate is what makes the system call onCreateOptionsMenu for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Starts from an empty menu, so only this fragment's two entries show while it is visible.
        menu.clear();
        // These references are kept because onOptionsItemSelected matches clicks against them.
        shareItem = menu.add(R.string.share_on_facebook);
        postItem = menu.add(R.string.post_to_twitter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items are matched by identity against those created in onCreateOptionsMenu, and the
        // current forecast is handed to the host activity, which does the sharing. The superclass
        // result is returned for every item, including these two.
        if(item == shareItem){
            listener.shareOnFacebook(forecast);
        }else if(item == postItem){
            listener.postToTwitter(forecast);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity reference so the fragment does not outlive it through this field.
        listener = null;
    }




    @Override
    public void onResume() {
        super.onResume();


        // The dialog appears only on the first load; later resumes refresh in the background while
        // the data already bound stays on screen.
        if(forecast == null) progressDialog.show();
        // Fetches on every resume. The continuation runs on the UI thread, dismisses the dialog
        // and reveals the content even when the result is null, but binds only a non-null result,
        // so an empty result leaves the previously bound forecast in place.
        Forecast.fetchForecast(0).continueWith(new Continuation<Forecast, Object>() {
            @Override
            public Object then(Task<Forecast> task) {

                progressDialog.dismiss();
                rootView.setVisibility(View.VISIBLE);
                Log.d("TodayFragment","Attempting to load forecast...");
                if(task.getResult() != null){
                    forecast = task.getResult();
                    Log.d("TodayFragment","Forecast loaded...");
                    bindForecast(forecast);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }
}
