/*
 * Shows one mod page, whose URL arrives as an intent extra, by hosting ModFragment for it. The
 * refresh menu item drops App's cached copy of that page and puts a new ModFragment in place, so
 * the new fragment finds no cached copy.
 */
package mibemex.theminecraftmods;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class ModActivity extends AppCompatActivity {
    /**
     * Key shared by newIntent and onCreate for the page URL.
     */
    private static final String EXTRA_MOD_URL = "extra mod url";

    private String mUrl;

    public static Intent newIntent(Context c, String modUrl) {
        Intent i = new Intent(c, ModActivity.class);
        i.putExtra(EXTRA_MOD_URL, modUrl);
        return i;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mod);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mUrl = getIntent().getStringExtra(EXTRA_MOD_URL);

        FragmentManager fm = getFragmentManager();
        Fragment f = fm.findFragmentById(R.id.mod_fragment_container);
        // Added only on first creation; after recreation the restored fragment is kept.
        if (f == null) {
            f = ModFragment.newInstance(mUrl);
            fm.beginTransaction().add(R.id.mod_fragment_container, f).commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_mod, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_item_refresh:
                // The cache entry is removed before the new fragment exists, so App's cache cannot
                // hand back the old copy for this URL.
                App.clearFullPageCache(mUrl);

                Fragment f = ModFragment.newInstance(mUrl);
                FragmentManager fm = getFragmentManager();
                fm.beginTransaction().replace(R.id.mod_fragment_container, f).commit();
                break;
            default:
                break;
        }
        // Every item, handled here or not, also goes to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }
}
