/*
 * Tests the Favourites screen's rows. Two shows are marked favourite through MainActivity and the
 * screen lists them. A leftward swipe slides a row's surface aside to uncover its Delete button,
 * Delete removes the favourite, and a tap opens that show's playlist. The second test repeats the
 * delete after the activity is recreated.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.PlaylistFragment;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class FavouritesTest extends AppHarness {

    /**
     * Sends one gesture at y 10 through the given x positions: the first is ACTION_DOWN, the last
     * ACTION_UP and the rest ACTION_MOVE, 20 ms apart. With two equal positions, as in touch(row,
     * 50, 50), it is a plain tap.
     */
    private static void touch(View row, float... xs) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + i * 20, action, xs[i], 10, 0);
            row.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    @Test
    public void swipeRevealsDeleteWhichRemovesTheFavouriteAndATapOpensThePlaylist() {
        startApp();
        NazovRelacie meteor = NazovRelacie.valueOf("METEOR", MainActivity.aRelacie);
        NazovRelacie spektrum = NazovRelacie.valueOf("SPEKTRUM", MainActivity.aRelacie);
        activity.zmenStavOblubene(meteor);
        activity.zmenStavOblubene(spektrum);
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_OBLUBENE);
        settle();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertSame(meteor, list.getItemAtPosition(0));

        View row = list.getChildAt(0);
        View surface = row.findViewById(R.id.position);
        View delete = row.findViewById(R.id.delete);
        // Delete sits behind the surface, so it only shows once the surface moves.
        assertTrue("Delete lies above the surface", delete.getZ() <= surface.getZ());
        float right = row.getWidth() - 5;
        // A 200 px drag to the left from near the right edge; the surface stops at exactly the
        // Delete button's width, not at the full drag.
        touch(row, right, right - 40, right - 120, right - 200, right - 200);
        assertEquals(-delete.getWidth(), surface.getTranslationX(), 0.5f);

        delete.performClick();
        settle();
        assertEquals(1, list.getCount());
        assertFalse(activity.jeOblubene(meteor));
        assertTrue(activity.jeOblubene(spektrum));
        // The remaining row's surface is back at rest, not left slid open.
        assertEquals(0, list.getChildAt(0).findViewById(R.id.position).getTranslationX(), 0f);

        touch(list.getChildAt(0), 50, 50);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlaylistFragment);
        assertSame(spektrum, MainActivity.aRelacia);
    }

    @Test
    public void deleteWorksOnAScreenTheSystemRecreated() {
        startApp();
        NazovRelacie meteor = NazovRelacie.valueOf("METEOR", MainActivity.aRelacie);
        activity.zmenStavOblubene(meteor);
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_OBLUBENE);
        // Recreation rebuilds the screen, and its rows must still act on the activity that now
        // exists.
        activity = controller.recreate().get();
        settle();
        View row = ((ListView) activity.findViewById(android.R.id.list)).getChildAt(0);
        float right = row.getWidth() - 5;
        touch(row, right, right - 40, right - 120, right - 200, right - 200);
        row.findViewById(R.id.delete).performClick();
        assertFalse(activity.jeOblubene(meteor));
    }
}
