/*
 * Glossary screen with a close icon in the toolbar and two buttons that each open a
 * WebContentActivity page. The fine and coarse particle buttons pass a title and a content asset
 * name from string resources.
 */
package gov.jalrilin.yuma.ux.forecast;

import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import gov.jalrilin.yuma.R;
import gov.jalrilin.yuma.ui.BaseActivity;
import gov.jalrilin.yuma.ux.content.WebContentActivity;

public class ForecastGlossaryActivity extends BaseActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glossary);

        toolbar = (Toolbar) findViewById(R.id.navigation_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        // The close icon is tinted white to match the toolbar.
        DrawableCompat.setTint(toolbar.getNavigationIcon(), getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Unlike the null check above, this call assumes getSupportActionBar() is non-null.
        getSupportActionBar().setTitle(R.string.glossary);

        // Both listeners are attached here with values resolved at creation, so each tap opens the
        // same page.
        WebContentActivity.openOnClick(this,
                findViewById(R.id.glossary_fine_button),
                getString(R.string.fine_particles),
                getString(R.string.fine_particles_html));

        WebContentActivity.openOnClick(this,
                findViewById(R.id.glossary_coarse_button),
                getString(R.string.coarse_particles),
                getString(R.string.coarse_particles_html));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating leaves the menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without action; other items go to the superclass.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
