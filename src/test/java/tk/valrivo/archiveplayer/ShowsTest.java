/*
 * Tests the shows screen: a sorted list of the seven valid shows, a search box that ignores case
 * and accents, and country checkboxes that narrow the list. The star on a row toggles the show as
 * a favourite, and tapping the row opens its playlist. The last test checks that this still works
 * after the activity is recreated. type waits for the filtered count because the list may change
 * after setText returns.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.PlaylistFragment;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class ShowsTest extends AppHarness {

    private ListView openShows() {
        startApp();
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        return activity.findViewById(R.id.lwRelacie);
    }

    /**
     * Uses each item's toString, so the expected lists are the shows' display names.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(list.getItemAtPosition(i).toString());
        return names;
    }

    /**
     * Polls every 20 ms, idling between polls, until the count matches or 5 s of uptime pass. On a
     * timeout it simply returns, and the caller's next assertion reports the mismatch.
     */
    private void type(String text, ListView list, int expectedCount) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.etRelaciaSearch)).setText(text);
        long end = SystemClock.uptimeMillis() + 5000;
        while (list.getCount() != expectedCount && SystemClock.uptimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void listsValidShowsByNameFiltersThemAndTogglesTheStar() throws InterruptedException {
        ListView list = openShows();
        // Seven names in sorted order, while the database holds eight shows.
        assertEquals(Arrays.asList("Historie českého zločinu", "Live US", "Meteor", "Spektrum",
                "The English We Speak", "Záhradkár", "Štúdio Svet"), names(list));

        type("meteor", list, 1);
        assertEquals(Arrays.asList("Meteor"), names(list));
        // Clearing the search brings all seven back before the country filters are tried.
        type("", list, 7);

        ((CheckBox) activity.findViewById(R.id.cbSK)).performClick();
        ((CheckBox) activity.findViewById(R.id.cbCZ)).performClick();
        // With SK and CZ unticked, only these two remain. Ticking CZ again adds Historie and
        // Meteor back, so Meteor is at position 2.
        assertEquals(Arrays.asList("Live US", "The English We Speak"), names(list));
        ((CheckBox) activity.findViewById(R.id.cbCZ)).performClick();
        assertEquals(Arrays.asList("Historie českého zločinu", "Live US", "Meteor", "The English We Speak"),
                names(list));

        // The row is built straight from the adapter, so the star is checked on a fresh view. A
        // click must flip both its selected state and the favourite together.
        View star = list.getAdapter().getView(2, null, list).findViewById(R.id.rel_iw_icon);
        NazovRelacie meteor = (NazovRelacie) list.getItemAtPosition(2);
        assertFalse(star.isSelected());
        star.performClick();
        assertTrue(star.isSelected());
        assertTrue(activity.jeOblubene(meteor));
        star.performClick();
        assertFalse(star.isSelected());
        assertFalse(activity.jeOblubene(meteor));

        // The tap opens the playlist and sets MainActivity.aRelacia to the very same object the
        // list holds.
        tapRow(list, 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlaylistFragment);
        assertSame(meteor, MainActivity.aRelacia);
    }

    @Test
    public void searchIgnoresCaseAndAccentsAndNoCountryLeavesNothing() throws InterruptedException {
        ListView list = openShows();
        // "STUDIO" finds "Štúdio Svet" and "zlocin" finds "zločinu", so both case and diacritics
        // are ignored.
        type("STUDIO", list, 1);
        assertEquals(Arrays.asList("Štúdio Svet"), names(list));
        type("zlocin", list, 1);
        assertEquals(Arrays.asList("Historie českého zločinu"), names(list));

        // With every country unticked the list is empty; no country is not treated as all
        // countries.
        for (int box : new int[]{R.id.cbSK, R.id.cbCZ, R.id.cbUK, R.id.cbUS})
            ((CheckBox) activity.findViewById(box)).performClick();
        assertEquals(0, list.getCount());
    }

    @Test
    public void aScreenTheSystemRecreatedStillOpensTheChosenShow() {
        openShows();
        // recreate builds a new activity, as after a configuration change. Its list must still
        // open the chosen show.
        activity = controller.recreate().get();
        tapRow(activity.findViewById(R.id.lwRelacie), 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlaylistFragment);
    }
}
