/*
 * Shows one titled page in a web view and gives other screens a way to open it from a click.
 * openOnClick and openOnClickLazy attach listeners that put the title and contents into the intent
 * extras. onCreate reads those extras back, sets the toolbar title and loads the contents value
 * through loadHtmlAsset as the name of a bundled HTML asset, not as markup.
 */
package gov.jalrilin.yuma.ux.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.ui.BaseActivity;

import java.util.concurrent.Callable;

public class WebContentActivity extends BaseActivity {
    private WebView webView;
    private Toolbar toolbar;

    /**
     * Attaches a click listener to the specified view that will open a generic content activity with
     * the supplied title and contents when the view is clicked.
     */
    public static void openOnClick(final Context context, View contentTrigger, final String title, final String html) {
        contentTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebContentActivity.class);
                intent.putExtra("ContentActivityTitleParam", title);
                intent.putExtra("ContentActivityContentsParam", html);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Unlike openOnClick, the callables run on every click rather than once, so each tap sees the
     * values they return at that moment.
     */
    public static void openOnClickLazy(final Context context, View contentTrigger, final Callable<String> titleCallable, final Callable<String> htmlCallable) {
        contentTrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These start as null only so they are definitely assigned; the early return below
                // keeps an unfilled value from reaching the intent.
                String title = null;
                String html = null;

                // If titleCallable throws, htmlCallable is never called; the stack trace is
                // printed and no page opens.
                try {
                    title = titleCallable.call();
                    html = htmlCallable.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                Intent intent = new Intent(context, WebContentActivity.class);
                intent.putExtra("ContentActivityTitleParam", title);
                intent.putExtra("ContentActivityContentsParam", html);
                context.startActivity(intent);
            }
        });
    }

    private void loadHtmlAsset(String assetName) {
        String path = "file:///android_asset/html/" + assetName + ".html";
        webView.loadUrl(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        webView = (WebView) findViewById(R.id.content_web_view);
        // A transparent background lets the activity layout show behind the page instead of the
        // web view's default fill.
        webView.setBackgroundColor(Color.TRANSPARENT);

        toolbar = (Toolbar) findViewById(R.id.navigation_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        // The back arrow is tinted white so it stands out on the toolbar.
        DrawableCompat.setTint(toolbar.getNavigationIcon(), getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Apply parameters coming from the intent.
        Bundle params = getIntent().getExtras();
        // With no extras the title is left as it is and nothing is loaded, so the web view stays
        // blank.
        if (params != null) {
            getSupportActionBar().setTitle(params.getString("ContentActivityTitleParam"));
            loadHtmlAsset(params.getString("ContentActivityContentsParam"));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed and does nothing; every other item, the up arrow included,
        // goes to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
