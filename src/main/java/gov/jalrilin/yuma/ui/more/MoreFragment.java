/*
 * Shows the "more" tab, where each button in the inflated layout gets a click listener that starts
 * an activity. The two social buttons first try a primary intent from SocialIntents and, if
 * anything throws, start a fallback intent instead. Four other buttons open fixed web pages
 * through ACTION_VIEW intents. The host activity is cast to FragmentInteractionListener in
 * onAttach and released in onDetach, and the options menu is emptied for this tab.
 */
package gov.jalrilin.yuma.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import gov.jalrilin.yuma.FragmentInteractionListener;
import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.loader.SocialIntents;

/**
 * Displays the "more" tab with buttons
 */
public class MoreFragment extends Fragment {

    /**
     * Set from the activity passed to onAttach, and null after onDetach.
     */
    private FragmentInteractionListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_more, container, false);

        // Set up the buttons...
        view.findViewById(R.id.facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, whether it comes from building the primary intent or from
                // startActivity when nothing can handle it, sends the user to the fallback intent.
                // An exception thrown by the fallback itself is not caught here and propagates.
                try{
                    getActivity().startActivity(SocialIntents.getFacebookIntent(getActivity()));
                }catch(Exception ex){
                    ex.printStackTrace();
                    getActivity().startActivity(SocialIntents.getFacebookFallbackIntent(getActivity()));
                }
            }
        });

        // Set up the buttons...
        view.findViewById(R.id.twitter_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same primary-then-fallback order as the Facebook button above.
                try{
                    getActivity().startActivity(SocialIntents.getTwitterIntent(getActivity()));
                }catch(Exception ex){
                    ex.printStackTrace();
                    getActivity().startActivity(SocialIntents.getTwitterFallbackIntent(getActivity()));
                }
            }
        });

        // Set up the buttons...
        view.findViewById(R.id.visit_website_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web address lets the system choose an app that can show the
                // page. Unlike the social buttons, no fallback is tried when no such app exists.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://agency.example"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.extended_forecast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agency.example/yuma/forecast"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.flag_program).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agency.example/FlagProgram"));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.open_burning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.agency.example/why-do-i-need-open-burn-permit"));
                startActivity(intent);
            }
        });

        setHasOptionsMenu(true);
        return view;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails fast when the host does not implement the interface, and the exception is
        // rethrown with a message that names the activity.
        try {
            listener = (FragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detaching stops the fragment from holding on to the
        // activity.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items added by the activity or other fragments, so this tab shows no menu
        // entries.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }


}
