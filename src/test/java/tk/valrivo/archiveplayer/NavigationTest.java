/*
 * Drives the navigation drawer. Home opens and closes it, and each of the five drawer rows puts
 * its fragment in the content frame, sets the action bar title and closes the drawer. Without a
 * network, rows 1 to 3 (Favourites, Shows, Playlist) show a dialog instead, and the Player screen
 * stays.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import tk.valrivo.archiveplayer.gui.NastaveniaFragment;
import tk.valrivo.archiveplayer.gui.OblubeneFragment;
import tk.valrivo.archiveplayer.gui.PlayFragment;
import tk.valrivo.archiveplayer.gui.PlaylistFragment;
import tk.valrivo.archiveplayer.gui.RelaciaFragment;

public class NavigationTest extends AppHarness {

    @Test
    public void homeTogglesTheDrawerAndEachItemOpensItsScreen() {
        startApp();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ListView items = activity.findViewById(R.id.list_view_drawer);

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        Class<?>[] screens = {PlayFragment.class, OblubeneFragment.class, RelaciaFragment.class,
                PlaylistFragment.class, NastaveniaFragment.class};
        String[] titles = {"Player", "Favourites", "Shows", "Playlist", "Settings"};
        // The app starts on Player, row 0, so walking the rows from last to first makes every tap
        // switch to a different screen.
        for (int i = screens.length - 1; i >= 0; i--) {
            // The drawer is opened before each tap, as a user would open it.
            activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            settle();
            tapRow(items, i);
            settle();
            // The fragment's exact class is compared, so a subclass would not pass.
            assertEquals(screens[i], activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            assertFalse(drawer.isDrawerOpen(Gravity.START));
        }
    }

    @Test
    public void withoutNetworkTheOnlineScreensShowTheDialogAndStay() {
        startApp();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Leaves the connectivity service with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        ListView items = activity.findViewById(R.id.list_view_drawer);
        for (int i = 1; i <= 3; i++) {
            tapRow(items, i);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
            // The refused choice leaves the Player screen and its title in place.
            assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayFragment);
            assertEquals("Player", activity.getSupportActionBar().getTitle());
        }
    }
}
