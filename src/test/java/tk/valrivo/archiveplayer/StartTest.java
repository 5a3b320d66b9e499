/*
 * Starts the app and checks that it opens on the player fragment titled "Player" with a drawer of
 * exactly five items, named in order.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.PlayFragment;

public class StartTest extends AppHarness {

    @Test
    public void opensOnThePlayerWithTheFiveDrawerItems() {
        MainActivity app = startApp();

        assertTrue(app.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayFragment);
        assertEquals("Player", app.getSupportActionBar().getTitle());
        ListView drawer = app.findViewById(R.id.list_view_drawer);
        String[] names = {"Player", "Favourites", "Shows", "Playlist", "Settings"};
        assertEquals(names.length, drawer.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            // A null convertView makes the adapter build a fresh row for each position, so each
            // name is read from its own view.
            TextView row = drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.twDrawerItem_Nazov);
            assertEquals(names[i], row.getText().toString());
        }
    }
}
