/*
 * Exercises MainActivity's navigation drawer: what each item does, hiding the soft keyboard on
 * open, and back handling. A fresh activity and its DrawerLayout are set up before every test and
 * kept in fields. Items are clicked directly on the ListView, so the drawer need not be open for
 * that. Opening goes through the toolbar button, after which waitForDrawer steps the slide frame
 * by frame.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest extends WithSite {
    private MainActivity mActivity;
    private DrawerLayout mDrawer;

    @Before
    public void start() {
        mActivity = Robolectric.setupActivity(MainActivity.class);
        mDrawer = find(mActivity.getWindow().getDecorView(), DrawerLayout.class);
    }

    /** Runs frames until the drawer is open or closed: computeScroll is the drawing step that moves it. */
    private void waitForDrawer(boolean open) throws InterruptedException {
        waitFor(() -> {
            mDrawer.computeScroll();
            return mDrawer.isDrawerOpen(GravityCompat.START) == open;
        });
    }

    /** Taps the toolbar's drawer button and waits until the drawer is open. */
    private void openDrawer() throws InterruptedException {
        // The drawer toggle is taken to be the toolbar's first ImageButton, depth first.
        find(mActivity.findViewById(R.id.toolbar), ImageButton.class).performClick();
        waitForDrawer(true);
    }

    /**
     * Clicks the drawer row at an adapter position, where 0 is the header, and returns the next
     * intent the activity started, or null.
     */
    private Intent clickItem(int position) {
        ListView items = find(mDrawer, ListView.class);
        // The row view comes from the adapter rather than from the list's children, so the click
        // does not depend on layout.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void installGuideOpensInfoActivity() {
        Intent intent = clickItem(1);
        // Robolectric starts no activity from the intent, so InfoActivity is built by hand with
        // it.
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        assertTrue(info.getFragmentManager().findFragmentById(R.id.info_fragment_container) instanceof InfoFragment);
        assertEquals(info.getString(R.string.install_guide),
                find(info.findViewById(R.id.info_fragment_container), TextView.class).getText().toString());
    }

    @Test
    public void appsOpensTheStorePage() {
        Intent intent = clickItem(2);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Developer", intent.getDataString());
    }

    @Test
    public void contactSendsMailToTheDeveloper() {
        Intent intent = clickItem(3);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertArrayEquals(new String[]{"developer@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Subject: Mods Browser", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I'm email body.", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void closeFinishes() {
        clickItem(4);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void openingTheDrawerHidesTheKeyboard() throws Exception {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow only records the request, so the keyboard counts as visible even though the
        // toolbar is not a text editor.
        imm.showSoftInput(mActivity.findViewById(R.id.toolbar), 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        openDrawer();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void backClosesTheDrawerFirst() throws Exception {
        openDrawer();
        // The first press only starts closing the drawer, so the activity stays.
        mActivity.onBackPressed();
        assertFalse(mActivity.isFinishing());
        // The slide must end before the second press, or the drawer would still count as open.
        waitForDrawer(false);

        mActivity.onBackPressed();
        assertTrue(mActivity.isFinishing());
    }
}
