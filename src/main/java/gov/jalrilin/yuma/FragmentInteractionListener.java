/*
 * Lets tab fragments hand the forecast they show to the host activity for sharing; MainActivity
 * does nothing when that forecast is null.
 */
package gov.jalrilin.yuma;

import gov.jalrilin.yuma.feeds.Forecast;

/**
 * Implemented by the activity that hosts the tabs; the fragments hand it the forecast to share.
 */
public interface FragmentInteractionListener {
    void shareOnFacebook(Forecast forecast);
    void postToTwitter(Forecast forecast);
}
