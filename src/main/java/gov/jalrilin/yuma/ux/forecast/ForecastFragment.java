/*
 * Hosts a ViewPager of per-day detail pages and the forecast options menu. The host activity must
 * implement both ForecastPageListener and FragmentInteractionListener; onAttach keeps references
 * to it and onDetach drops them. Page changes are reported to the activity and remembered in
 * selectedIndex, which the share items use to fetch the matching forecast. Detail pages call
 * selectPage to move the pager through their chevrons.
 */
package gov.jalrilin.yuma.ux.forecast;

import bolts.Continuation;
import bolts.Task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import gov.jalrilin.yuma.FragmentInteractionListener;
import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.feeds.Forecast;

/**
 * Manages the lifecycle of a {@link ViewPager} for use in swiping between forecasted days.
 */
public class ForecastFragment extends Fragment {

    private MenuItem glossaryItem;
    private MenuItem facebookItem;
    private MenuItem twitterItem;

    /**
     * Listener for tracking page changes from swiping.
     */
    public interface ForecastPageListener {
        public void onPageChanged(int page);
        public int getCurrentPage();
    }

    /**
     * The host activity; set in onAttach and cleared in onDetach.
     */
    private ForecastPageListener listener;
    private FragmentInteractionListener navigationListener;
    /**
     * Starts at 0 and is updated only through onPageSelected; it picks which day's forecast the
     * share items send.
     */
    private int selectedIndex;
    private ViewPager pager;

    private PagerAdapter createPagerAdapter() {
        // The child fragment manager makes each detail page a child of this fragment, which is
        // what lets ForecastDetailFragment reach it through getParentFragment().
        return new ForecastPagerAdapter(getActivity(), getChildFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forecast, container, false);
        PagerAdapter pagerAdapter = createPagerAdapter();
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The activity is told first, then the local index is updated.
                listener.onPageChanged(position);
                selectedIndex = position;
            }
        });

        this.pager = pager;

        if (listener != null) {
            // The page listener is registered above before this restores the activity's remembered
            // page.
            pager.setCurrentItem(listener.getCurrentPage());
        }

        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            listener = (ForecastPageListener) activity;
            navigationListener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // A host missing either interface fails at attach time with this message instead of
            // later at first use.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener and NavigationDrawerFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would never be invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so items from elsewhere do not pile up; the three items are
        // later matched by identity in onOptionsItemSelected.
        menu.clear();
        // The returned items are kept so that onOptionsItemSelected can match clicks by identity,
        // since none of them is given an id.
        glossaryItem = menu.add(R.string.glossary);
        facebookItem = menu.add(R.string.share_on_facebook);
        twitterItem = menu.add(R.string.post_to_twitter);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == glossaryItem) {
            Intent intent = new Intent(getActivity(), ForecastGlossaryActivity.class);
            getActivity().startActivity(intent);
        } else if (item == facebookItem) {
            // Shares the day currently selected; if the fetch gives no forecast nothing is shared.
            // No executor is passed here, unlike the detail page's UI-thread continuations.
            Forecast.fetchForecast(selectedIndex).continueWith(new Continuation<Forecast, Object>() {
                @Override
                public Object then(Task<Forecast> task) {
                    if (task.getResult() != null) {
                        navigationListener.shareOnFacebook(task.getResult());
                    }
                    return null;
                }
            });
        } else if (item == twitterItem) {
            Forecast.fetchForecast(selectedIndex).continueWith(new Continuation<Forecast, Object>() {
                       @Override
                       public Object then(Task<Forecast> task) {
                           if (task.getResult() != null) {
                               navigationListener.postToTwitter(task.getResult());
                           }
                           return null;
                       }
                   });
        }

        // The superclass result is returned even for the items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        navigationListener = null;
    }

    /**
     * Used by detail pages' chevrons; pager is only set once onCreateView has run.
     */
    public void selectPage(int index) {
        pager.setCurrentItem(index);
    }
}
