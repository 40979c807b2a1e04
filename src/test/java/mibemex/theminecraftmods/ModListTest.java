/*
 * Tests the main list: paged loading, keeping items through lifecycle changes, and what a tap does
 * on narrow and wide screens. loadedList is the shared entry point: it waits for eight items, at
 * least one bound row and no pending work, so later checks see a stable list. Counts follow
 * ModsSite's two mods per page: 8 after start, then 10 and 12 as pages are added.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ModListTest extends WithSite {

    private static RecyclerView loadedList(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view_main);
        // Rows must be laid out for findViewHolderForAdapterPosition to find them, and settled()
        // rules out a further page still on its way.
        waitFor(() -> list.getAdapter().getItemCount() >= 8 && list.getChildCount() > 0 && settled());
        return list;
    }

    @Test
    public void listFillsPagesAndLoadsMoreAtEachEnd() throws Exception {
        RecyclerView list = loadedList(Robolectric.setupActivity(MainActivity.class));
        // A page holds 2 mods; pages load by themselves while fewer than 8 items show.
        assertEquals(4 * 2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Better Torches", ((TextView) first.itemView.findViewById(R.id.textview_mod_name)).getText().toString());
        // In list rows, the label and the date are separated by a line break.
        assertEquals("Added:\n01.03.2024", ((TextView) first.itemView.findViewById(R.id.textview_publish_date)).getText().toString());
        assertEquals("Updated:\n01.06.2024", ((TextView) first.itemView.findViewById(R.id.textview_update_date)).getText().toString());

        // Each scroll to the end loads the next page once, the second time too.
        for (int count : new int[] {10, 12}) {
            // 100000 px is far past any content, so this lands on the last row.
            list.scrollBy(0, 100000);
            // An exact count fails on a double load as well as on no load.
            waitFor(() -> list.getAdapter().getItemCount() == count && settled());
        }
    }

    @Test
    public void listKeepsItsItemsThroughStopAndRotation() throws Exception {
        // The controller keeps one activity through stop and start; recreate then gives a new one.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        loadedList(controller.get());
        // Opening a mod and coming back stops and starts the list; nothing is added again.
        controller.pause().stop().restart().start().resume();
        waitFor(WithSite::settled);
        assertEquals(8, controller.get().<RecyclerView>findViewById(R.id.recycler_view_main).getAdapter().getItemCount());

        // recreate saves state, destroys the activity and builds a new one, as a rotation does.
        controller.recreate();
        RecyclerView list = loadedList(controller.get());
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Better Torches", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textview_mod_name)).getText().toString());
    }

    @Test
    public void tapOpensModActivity() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Position 1 is the second mod, whose page is mod/2/.
        loadedList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModActivity.class.getName(), started.getComponent().getClassName());
        // The extra's key is checked as a literal, so renaming it in ModActivity makes this test
        // fail.
        assertEquals(SITE + "mod/2/", started.getStringExtra("extra mod url"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tapOnWideScreenShowsDetailsBesideList() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        loadedList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();

        // On a wide screen, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mod_fragment_container) instanceof ModFragment);
        TextView title = activity.findViewById(R.id.textview_details_name);
        waitFor(() -> title.getText().toString().equals("Stone Bridges"));
    }
}
