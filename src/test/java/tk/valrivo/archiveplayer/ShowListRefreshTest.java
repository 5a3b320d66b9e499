/*
 * Checks when the app downloads the show list and what happens to the stored list and favourites.
 * A download happens on an empty database and later only when the server's version is newer. serve
 * writes the version and list files that the next start is expected to fetch, and restart tears
 * down the activity and builds a new one. The version comparison is also tested directly with
 * numeric, equal, null and unreadable inputs.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tk.valrivo.archiveplayer.database.SpravcaDatabazy;
import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class ShowListRefreshTest extends AppHarness {

    /**
     * Destroys the old activity first so that only the new one runs its full setup. It then calls
     * finishBackground before the caller asserts.
     */
    private void restart() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        finishBackground();
    }

    private void serve(String version, String list) throws Exception {
        Files.write(data.resolve("version.txt"), version.getBytes(StandardCharsets.UTF_8));
        Files.write(data.resolve("broadcasts.json"), list.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void downloadsOnAnEmptyDatabaseThenOnlyWhenTheVersionIsNewer() throws Exception {
        startApp();
        SpravcaDatabazy db = new SpravcaDatabazy(activity);
        // On the first start the database is empty, so all eight shows are stored, both in memory
        // and in the database, together with version "3".
        assertEquals(8, MainActivity.aRelacie.size());
        assertEquals(8, db.nacitajRelacie().size());
        assertEquals("3", db.nacitajVerziuRelacii());
        NazovRelacie spektrum = NazovRelacie.valueOf("SPEKTRUM", MainActivity.aRelacie);
        // SPEKTRUM is starred so the later steps can show whether the favourites outlive a
        // refresh.
        activity.zmenStavOblubene(spektrum);

        String newList = "[{\"id\": \"SPEKTRUM\", \"valid\": false, \"title\": \"Spektrum\", \"country\": 0,"
                + " \"image\": \"\", \"desc\": \"\"}, {\"id\": \"METEOR\", \"valid\": true,"
                + " \"title\": \"Meteor\", \"country\": 1, \"image\": \"\", \"desc\": \"\"}]";
        // The version equals the stored "3", so nothing is replaced: there are still eight shows
        // and the star stays.
        serve("3", newList);
        restart();
        assertEquals(8, MainActivity.aRelacie.size());
        assertTrue(activity.jeOblubene(spektrum));

        // "4" is newer, so the two-entry list replaces everything. SPEKTRUM is still counted
        // although it is marked invalid, but its star and every other favourite are gone.
        serve("4", newList);
        restart();
        assertEquals(2, MainActivity.aRelacie.size());
        assertEquals(2, db.nacitajRelacie().size());
        assertEquals("4", db.nacitajVerziuRelacii());
        assertFalse(activity.jeOblubene(spektrum));
        assertTrue(activity.dajOblubene().isEmpty());

        // The list is cut off mid-object. The database keeps its two shows and version "4", so a
        // list that fails to load does not record the newer version.
        serve("5", "[{\"id\": \"METEOR\"");
        restart();
        assertEquals(2, db.nacitajRelacie().size());
        assertEquals("4", db.nacitajVerziuRelacii());
    }

    @Test
    public void versionsCompareAsNumbersAndAnUnreadableOneMeansNewer() {
        // The arguments are the stored version and then the offered one. "10" beats "9" as a
        // number, although as text it would not. A null or unreadable offered version counts as
        // newer.
        assertTrue(NazovRelacie.jeNovsiaVerziaRelaciiAPI("9", "10"));
        assertFalse(NazovRelacie.jeNovsiaVerziaRelaciiAPI("10", "9"));
        assertFalse(NazovRelacie.jeNovsiaVerziaRelaciiAPI("3", "3"));
        assertTrue(NazovRelacie.jeNovsiaVerziaRelaciiAPI("0", null));
        assertTrue(NazovRelacie.jeNovsiaVerziaRelaciiAPI("3", "abc"));
    }
}
