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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ModListTest extends WithSite {

    private static RecyclerView loadedList(MainActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.recycler_view_main);
        waitFor(() -> list.getAdapter().getItemCount() >= 8 && list.getChildCount() > 0 && settled());
        return list;
    }

    @Test
    public void listFillsPagesAndLoadsMoreAtTheEnd() throws Exception {
        RecyclerView list = loadedList(Robolectric.setupActivity(MainActivity.class));
        // Page one holds 5 mods, fewer than 8, so page two loads by itself.
        assertEquals(2 * 5, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Better Torches", ((TextView) first.itemView.findViewById(R.id.textview_mod_name)).getText().toString());
        assertEquals("Added:\n01.03.2024", ((TextView) first.itemView.findViewById(R.id.textview_publish_date)).getText().toString());
        assertEquals("Updated:\n01.06.2024", ((TextView) first.itemView.findViewById(R.id.textview_update_date)).getText().toString());

        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void tapOpensModActivity() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        loadedList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ModActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SITE + "mod/2/", started.getStringExtra("extra mod url"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tapOnWideScreenShowsDetailsBesideList() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        loadedList(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.getFragmentManager().executePendingTransactions();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.mod_fragment_container) instanceof ModFragment);
        TextView title = activity.findViewById(R.id.textview_details_name);
        waitFor(() -> title.getText().toString().equals("Stone Bridges"));
    }
}
