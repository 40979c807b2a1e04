/*
 * Checks start-up against ModsSite through WithSite: the application class, the main screen's
 * toolbar, drawer and list, and the switch between the offline screen and the list. Each test
 * builds MainActivity through Robolectric's full lifecycle, so every check runs after onResume.
 */
package mibemex.theminecraftmods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends WithSite {

    @Test
    public void startShowsToolbarDrawerAndList() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // The placeholder analytics key is refused; App.onCreate logs that and the app still starts.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("Application Class").get(0).type);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.getSupportActionBar());
        // find takes the first ListView in the window, depth first, which is expected to be the
        // drawer's.
        ListView drawer = find(activity.getWindow().getDecorView(), ListView.class);
        assertEquals(1, drawer.getHeaderViewsCount());
        // The count includes the header: one header view plus four items.
        assertEquals(5, drawer.getCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MainFragment);
        RecyclerView list = activity.findViewById(R.id.recycler_view_main);
        // Items arrive from background tasks; waitFor pumps the looper until one is there, or
        // fails after 20 s.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void offlineScreenReloadsOnTap() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that connectivity can be restored for the second half.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, MainActivity shows the offline fragment instead of the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof ErrNetFragment);

        activity.findViewById(R.id.imageview_no_network).performClick();
        // The tap only commits a transaction; running it now lets the next check see the result.
        activity.getFragmentManager().executePendingTransactions();
        // Still offline, so the offline screen remains.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof ErrNetFragment);

        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.imageview_no_network).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof MainFragment);
    }
}
