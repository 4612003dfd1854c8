/*
 * Builds ACTION_VIEW intents in pairs that point at the same page, one through the app's own URI
 * scheme and one as a plain web address. Nothing here resolves or starts them, so the caller
 * decides when to use the fallback.
 */
package gov.jalrilin.yuma.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open the agency's social pages: each first one in the Facebook or Twitter app
 * (starting it throws when the app is missing), each fallback in the browser.
 */
public class SocialIntents {

    private static final String FACEBOOK_PAGE = "https://www.facebook.com/agency.example";
    private static final String TWITTER_NAME = "agency_example";

    public static Intent getFacebookIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_PAGE));
    }

    public static Intent getFacebookFallbackIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_PAGE));
    }

    public static Intent getTwitterIntent(Context context) {
        // The screen name goes into the query of the app URI and into the path of the web one, so
        // both open the same profile.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + TWITTER_NAME));
    }

    public static Intent getTwitterFallbackIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/" + TWITTER_NAME));
    }
}
