/*
 * Tests the Playlist screen. Choosing a show loads its parts in the background while the list
 * stays hidden, and the loaded list shows each part as date and title. Tapping a part plays it and
 * opens the Player, and the playing part keeps its highlight across visits and recreation. Other
 * tests check parts that finish loading after the screen was left, and that ParserRelacie stops at
 * the first malformed part but keeps the ones before it.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.PlayFragment;
import tk.valrivo.archiveplayer.parser.ParserRelacie;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class PlaylistTest extends AppHarness {

    /**
     * Queues a task that blocks the serial executor until the latch is counted down, so the app's
     * next AsyncTask waits behind it and the test can see the screen mid-load.
     */
    private static CountDownLatch holdBackground() {
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    @Test
    public void loadsTheChosenShowsPartsPlaysOneAndHighlightsItLater() throws InterruptedException {
        startApp();
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        CountDownLatch hold = holdBackground();
        tapRow(activity.findViewById(R.id.lwRelacie), 3);
        ListView parts = activity.findViewById(android.R.id.list);
        // The list's parent stays hidden while the parts load.
        assertEquals(View.GONE, ((View) parts.getParent()).getVisibility());
        hold.countDown();
        finishBackground();
        assertEquals(View.VISIBLE, ((View) parts.getParent()).getVisibility());
        assertEquals(3, parts.getCount());
        // The row view is built straight from the adapter, so it does not depend on layout.
        View row = parts.getAdapter().getView(0, null, parts);
        assertEquals("05.01.2024 - Vesmír a my", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        tapRow(parts, 1);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayFragment);
        // The activity's index and the service's index both name the tapped part.
        assertEquals(1, MainActivity.aPlayCastIndex);
        assertEquals(1, service.getPlayCastIndex());

        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_PLAYLIST);
        parts = activity.findViewById(android.R.id.list);
        // Only the playing part's bar gets the selected background; the others have none.
        assertEquals(R.drawable.playlist_item_selected, shadowOf(
                parts.getAdapter().getView(1, null, parts).findViewById(R.id.bar).getBackground()).getCreatedFromResId());
        assertNull(parts.getAdapter().getView(0, null, parts).findViewById(R.id.bar).getBackground());

        // The highlight survives recreation, and a tap on the rebuilt list still opens the Player.
        activity = controller.recreate().get();
        parts = activity.findViewById(android.R.id.list);
        assertEquals(R.drawable.playlist_item_selected, shadowOf(
                parts.getAdapter().getView(1, null, parts).findViewById(R.id.bar).getBackground()).getCreatedFromResId());
        tapRow(parts, 2);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayFragment);
    }

    @Test
    @Config(shadows = BackTest.AndroidBack.class)
    public void partsThatLoadedAfterTheScreenWasLeftShowOnBack() {
        startApp();
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        CountDownLatch hold = holdBackground();
        tapRow(activity.findViewById(R.id.lwRelacie), 3);
        // The show's playlist is left for Settings before its parts arrive.
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_NASTAVENIA);
        hold.countDown();
        finishBackground();
        // Back returns to the playlist, which must then show the parts that loaded while it was
        // away.
        activity.onBackPressed();
        idle();
        finishBackground();
        assertEquals(3, ((ListView) activity.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void aMalformedPartEndsParsingAndKeepsTheOnesBefore() throws Exception {
        // Written into this test's copy of the stub data. The second part has no url field, so
        // parsing must stop there, keeping First and never reaching Third.
        Files.write(data.resolve("broadcast/BROKEN.json"), ("[{\"title\": \"First\", \"desc\": \"\","
                + " \"date\": \"20240105\", \"image\": \"\", \"url\": [\"a.mp3\"]},"
                + " {\"title\": \"Second\", \"desc\": \"\", \"date\": \"20240112\", \"image\": \"\"},"
                + " {\"title\": \"Third\", \"desc\": \"\", \"date\": \"20240119\", \"image\": \"\", \"url\": []}]")
                .getBytes(StandardCharsets.UTF_8));
        ParserRelacie parser = new ParserRelacie(new NazovRelacie("BROKEN", true, "Broken", null, "", ""), 0);
        parser.parsujCasti();
        assertEquals(1, parser.getCasti().size());
        // dajCasti lists the parts one per line as index, title and date, with the date turned
        // from yyyyMMdd into dd.MM.yyyy.
        assertEquals("0. First 05.01.2024\n", parser.dajCasti());
    }
}
