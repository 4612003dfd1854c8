/*
 * Inflates the air quality layout and wires its six severity buttons so that a tap opens
 * WebContentActivity with that level's title and HTML text, both taken from string resources. The
 * only part it plays in the options menu is to empty it.
 */
package gov.jalrilin.yuma.ui.airquality;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.ux.content.WebContentActivity;

/**
 * Displays the air quality and health effects Fragment
 */
public class AirQualityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_air_quality,container,false);

        // Each call pairs one button in the inflated view with a title string and an HTML string.
        // getString runs here, when the view is created, so the text is fixed before any click.
        WebContentActivity.openOnClick(getActivity(), view.findViewById(R.id.good_button),getString(R.string.good),getString(R.string.good_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.moderate_button),getString(R.string.moderate),getString(R.string.moderate_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.sensitive_button),getString(R.string.unhealthy_for_sensitive),getString(R.string.sensitive_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.unhealthy_button),getString(R.string.unleathy),getString(R.string.unhealthy_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.very_unhealthy_button),getString(R.string.very_unhealthy),getString(R.string.very_unhealthy_html));
        WebContentActivity.openOnClick(getActivity(),view.findViewById(R.id.dangerous_button),getString(R.string.dangerous),getString(R.string.dangerous_html));

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items already placed in the menu, so this tab shows no entries.
        // This callback only runs because setHasOptionsMenu(true) was called in onCreateView.
        menu.clear();
        super.onCreateOptionsMenu(menu,inflater);
    }
}
