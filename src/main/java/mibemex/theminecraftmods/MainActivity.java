/*
 * Runs the main screen: it starts the ad SDK, builds the toolbar and a four-item navigation
 * drawer, and fills the main container with the mod list or, without a network, the error screen.
 * As ErrNetFragment.Refresher it makes that choice again on reload, and as MainFragment.CallBack
 * it opens a chosen mod either in a side container, when the layout has one, or in ModActivity.
 * Back first closes an open drawer.
 */
package mibemex.theminecraftmods;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.mikepenz.iconics.typeface.FontAwesome;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class MainActivity extends AppCompatActivity implements ErrNetFragment.Refresher, MainFragment.CallBack {
    /**
     * Kept so onBackPressed can check whether the drawer is open and close it.
     */
    private Drawer.Result mDrawerResult;

    /**
     * A subclass can override this to choose the layout; onSelected checks whichever layout is in
     * use for a mod container.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.activity_master;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ads are set up before the content view, and automatic interstitials are kept at least 60
        // seconds apart.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        StartAppAd.setAutoInterstitialPreferences(
                new AutoInterstitialPreferences().setSecondsBetweenAds(60));

        setContentView(getLayoutResId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerResult = new Drawer()
                .withActivity(this)
                .withToolbar(toolbar)
                .withActionBarDrawerToggle(true)
                .withHeader(R.layout.drawer_header)
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.drawer_install).withIcon(FontAwesome.Icon.faw_book).withIdentifier(1),
                        new PrimaryDrawerItem().withName(R.string.drawer_apps).withIcon(FontAwesome.Icon.faw_mobile_phone).withIdentifier(2),
                        new PrimaryDrawerItem().withName(R.string.drawer_contact).withIcon(FontAwesome.Icon.faw_mail_forward).withIdentifier(3),
                        new PrimaryDrawerItem().withName(R.string.drawer_close).withIcon(FontAwesome.Icon.faw_close).withIdentifier(4))
                .withOnDrawerListener(new Drawer.OnDrawerListener() {
                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Hides the soft keyboard so it does not stay open over the drawer.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
                    }

                    @Override
                    public void onDrawerClosed(View drawerView) {

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                    }
                })
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
                        // The drawer passes positions that leave the header out, so the switch
                        // uses the items' identifiers, 1 to 4.
                        switch (drawerItem.getIdentifier()) {
                            case 1:
                                Intent i = InfoActivity.newIntent(MainActivity.this);
                                startActivity(i);
                                break;
                            case 2:
                                // Opens the developer's store listing with ACTION_VIEW, left to
                                // whatever app handles the link.
                                String developer = "Example+Developer";
                                Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + developer);
                                i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                                break;
                            case 3:
                                // Sends a plain-text message with the developer address, a subject
                                // built from the app name and a body prefilled, leaving the choice
                                // of app to the system.
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.dev_email)});
                                i.putExtra(Intent.EXTRA_SUBJECT, "Subject: " + MainActivity.this.getString(R.string.app_name));
                                i.putExtra(Intent.EXTRA_TEXT, "I'm email body.");
                                startActivity(i);
                                break;
                            case 4:
                                // Closing from the drawer ends this activity.
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .build();

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no network at all, so that check comes first;
        // otherwise isAvailable decides.
        boolean isOnline = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();

        Fragment f = getFragmentManager().findFragmentById(R.id.main_fragment_container);
        // Only on first creation; after recreation the restored fragment stays, including a
        // retained MainFragment with its items.
        if (f == null) {
            if (isOnline) {
                f = MainFragment.newInstance();
            } else {
                f = ErrNetFragment.newInstance();
            }
            getFragmentManager().beginTransaction().add(R.id.main_fragment_container, f).commit();
        }
    }

    @Override
    public void reload() {
        Fragment f;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isOnline = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable();

        if (isOnline) {
            f = MainFragment.newInstance();
        } else {
            f = ErrNetFragment.newInstance();
        }

        // Replace rather than add, so the old list or error fragment leaves the container; each
        // new MainFragment starts empty and loads from the first page.
        getFragmentManager().beginTransaction().replace(R.id.main_fragment_container, f).commit();
    }

    @Override
    public void onSelected(ModItem modItem) {
        // A layout with a mod container gives two panes and the page opens beside the list;
        // otherwise ModActivity shows it on its own screen. Either way only the item's page URL is
        // passed.
        if (findViewById(R.id.mod_fragment_container) == null) {
            Intent i = ModActivity.newIntent(this, modItem.getInfoUrl());
            startActivity(i);
        } else {
            Fragment mod = ModFragment.newInstance(modItem.getInfoUrl());
            getFragmentManager().beginTransaction().replace(R.id.mod_fragment_container, mod).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer without leaving; otherwise the ad SDK sees the back press
        // before the normal handling.
        if (mDrawerResult.isDrawerOpen()) {
            mDrawerResult.closeDrawer();
        } else {
            StartAppAd.onBackPressed(this);
            super.onBackPressed();
        }
    }

}
