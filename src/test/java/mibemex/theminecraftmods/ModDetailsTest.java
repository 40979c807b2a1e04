/*
 * Tests ModActivity against ModsSite and App's page and image caches, which @Before empties for
 * each test. Tests either seed the page cache with OLD_PAGE or let a fetch fill it. They cover
 * showing the cached page first, a background fetch that updates the cache, and the refresh menu
 * loading from the site again.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModDetailsTest extends WithSite {
    private static final String MOD = SITE + "mod/2/";
    private static final String IMAGE = SITE + "img/blue.png";
    /**
     * Differs from the site's page for mod 2 in title and rating, so a test can tell which source
     * is showing.
     */
    private static final ModPage OLD_PAGE = new ModPage("Old title", "01.01.2024", IMAGE, 4.7f, "<p>Old</p>", "http://x/");

    @Before
    public void clearCaches() {
        App.clearFullPageCache();
        App.clearImageCache();
    }

    /**
     * Uses ModActivity's own newIntent, so the intent is built the same way the app builds it.
     */
    private static ModActivity open(String url) {
        return Robolectric.buildActivity(ModActivity.class,
                ModActivity.newIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
    }

    private static String text(ModActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowAndInstallOpensItsUrl() throws Exception {
        ModActivity activity = open(MOD);
        // Picasso holds the image's target weakly: a garbage collection meanwhile must not lose it.
        waitFor(() -> {
            // Collecting on every pass turns a lost weak reference into a timeout instead of a
            // lucky pass.
            System.gc();
            return !text(activity, R.id.textview_details_name).isEmpty() && App.getImageCached(IMAGE) != null;
        });

        assertEquals("Stone Bridges", text(activity, R.id.textview_details_name));
        assertEquals("Added: 02.03.2024", text(activity, R.id.textview_details_added));
        assertEquals(3.5f, ((RatingBar) activity.findViewById(R.id.rating_bar)).getRating(), 0.01f);
        // The description's <b> markup is rendered, so the shown text holds no tags.
        assertEquals("Adds bridge blocks of stone and brick. Works in survival and creative.",
                text(activity, R.id.textview_description));
        // A finished fetch also stores the page in the cache.
        assertNotNull(App.getFullPageCached(MOD));

        activity.findViewById(R.id.textview_install).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://files.example/stone-bridges.zip", view.getDataString());
    }

    @Test
    public void failedFetchHidesTheProgressBarAndSaysSo() throws Exception {
        // ModsSite has no mod 99, so it answers 404.
        ModActivity activity = open(SITE + "mod/99/");
        waitFor(WithSite::settled);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_page).getVisibility());
        assertEquals(activity.getString(R.string.load_error), text(activity, R.id.textview_details_name));
    }

    @Test
    public void cachedPageShowsAtOnceAndIsRefreshed() throws Exception {
        App.setFullPageCache(MOD, OLD_PAGE);
        ModActivity activity = open(MOD);
        // Checked before any looper pumping, so this title can only come from the cache.
        assertEquals("Old title", text(activity, R.id.textview_details_name));

        waitFor(() -> App.getFullPageCached(MOD).getTitle().equals("Stone Bridges"));
        // The screen keeps the cached copy even after the fresh page has been cached.
        assertEquals("Old title", text(activity, R.id.textview_details_name));
    }

    @Test
    public void refreshDropsTheCachedPageAndLoadsItAgain() throws Exception {
        ModActivity activity = open(MOD);
        waitFor(WithSite::settled);
        // Planted after the first load, so seeing Stone Bridges proves that the refresh went back
        // to the site.
        App.setFullPageCache(MOD, OLD_PAGE);

        shadowOf(activity).clickMenuItem(R.id.menu_item_refresh);
        waitFor(() -> text(activity, R.id.textview_details_name).equals("Stone Bridges"));
    }

    @Test
    public void pageCacheKeepsEveryFieldThroughJson() {
        assertNull(App.getFullPageCached(MOD));
        // A delta of 0 means 4.7f must come back from JSON bit for bit; every string is different,
        // so a swapped field would show.
        App.setFullPageCache(MOD, new ModPage("T", "D", "I", 4.7f, "<b>x</b>", "U"));
        ModPage page = App.getFullPageCached(MOD);
        assertEquals("T D I <b>x</b> U", page.getTitle() + " " + page.getPublishDate() + " "
                + page.getImageUrl() + " " + page.getText() + " " + page.getInstallUrl());
        assertEquals(4.7f, page.getRating(), 0f);
    }
}
