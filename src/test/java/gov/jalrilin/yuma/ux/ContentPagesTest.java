/*
 * Starts the content and glossary activities directly, without the main activity or a feed. The
 * content page must take its title from one extra and load the asset HTML named by the other.
 * Every string resource ending in _html must name an existing asset. The glossary's buttons must
 * start the content page with a matching title and page name.
 */
package gov.jalrilin.yuma.ux;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.ux.content.WebContentActivity;
import gov.jalrilin.yuma.ux.forecast.ForecastGlossaryActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    @Test
    public void contentPageShowsTitleAndAssetPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebContentActivity.class)
                .putExtra("ContentActivityTitleParam", "Moderate")
                .putExtra("ContentActivityContentsParam", "moderate");
        WebContentActivity page = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        assertEquals("Moderate", page.getSupportActionBar().getTitle());
        WebView webView = page.findViewById(R.id.content_web_view);
        // The contents extra becomes html/<name>.html under the asset URL, so "moderate" loads
        // moderate.html.
        assertEquals("file:///android_asset/html/moderate.html", shadowOf(webView).getLastLoadedUrl());

        // Every page that a *_html string names is in the assets.
        for (Field field : R.string.class.getFields()) {
            if (field.getName().endsWith("_html")) {
                page.getAssets().open("html/" + page.getString(field.getInt(null)) + ".html").close();
            }
        }
    }

    @Test
    public void glossaryButtonsOpenTheirPages() {
        ForecastGlossaryActivity glossary = Robolectric.setupActivity(ForecastGlossaryActivity.class);
        assertEquals(glossary.getString(R.string.glossary), glossary.getSupportActionBar().getTitle());

        glossary.findViewById(R.id.glossary_fine_button).performClick();
        // getNextStartedActivity consumes the intent, so the coarse click below is checked against
        // its own.
        Intent fine = shadowOf(glossary).getNextStartedActivity();
        assertEquals(glossary.getString(R.string.fine_particles), fine.getStringExtra("ContentActivityTitleParam"));
        assertEquals("fine_particles", fine.getStringExtra("ContentActivityContentsParam"));

        glossary.findViewById(R.id.glossary_coarse_button).performClick();
        Intent coarse = shadowOf(glossary).getNextStartedActivity();
        assertEquals(glossary.getString(R.string.coarse_particles), coarse.getStringExtra("ContentActivityTitleParam"));
        assertEquals("coarse_particles", coarse.getStringExtra("ContentActivityContentsParam"));
    }
}
