/*
 * Opens the settings screen from the drawer and checks its rows. Row 0 shows the version, row 1
 * sends mail, row 2 shows the licence and row 3 lists the libraries. Eleven quick taps on row 0
 * add a set of preset favourite shows, and a pause between taps resets the count. The helpers open
 * the list, read and dismiss the latest dialog, tap row 0 repeatedly, and use METEOR's favourite
 * state as the sign that the presets were added.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.NastaveniaFragment;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;

public class SettingsTest extends AppHarness {

    /**
     * Returns the view with android.R.id.list, the list whose rows the tests tap by position.
     */
    private ListView openSettings() {
        startApp();
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_NASTAVENIA);
        return activity.findViewById(android.R.id.list);
    }

    /**
     * Takes the latest dialog Robolectric recorded and asserts that it is showing. It then reads
     * the text under android.R.id.message and dismisses the dialog, so the next call reads a newly
     * opened one.
     */
    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    private void tapAppName(ListView settings, int times) {
        for (int i = 0; i < times; i++)
            tapRow(settings, 0);
    }

    /**
     * METEOR is one of the preset shows, so it serves as the marker that the presets were added.
     */
    private boolean presetsAdded() {
        return activity.jeOblubene(NazovRelacie.valueOf("METEOR", MainActivity.aRelacie));
    }

    @Test
    public void showsTheVersionSendsMailAndShowsTheLicenceAndLibraries() {
        ListView settings = openSettings();
        NastaveniaFragment fragment = (NastaveniaFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // The same version string appears in the mail subject checked below.
        assertEquals("2.0.0", fragment.findPreference("pref_app_name").getSummary());

        tapRow(settings, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("support@player.example", mail.getData().getSchemeSpecificPart());
        assertEquals("ArchivePlayer 2.0.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that nothing resolves. The second tap therefore reaches the app's no-mail-app toast
        // instead of a chooser.
        shadowOf(activity.getApplication()).checkActivities(true);
        tapRow(settings, 1);
        assertEquals("No mail app is installed.", ShadowToast.getTextOfLatestToast());

        tapRow(settings, 2);
        // The year comes from the clock at run time, so the licence check expects the current
        // year.
        assertTrue(dialogMessage().contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        tapRow(settings, 3);
        assertTrue(dialogMessage().contains("AppCompat"));
    }

    @Test
    public void elevenQuickTapsAddThePresetShowsThatExist() {
        ListView settings = openSettings();
        // Ten taps on a fresh start fall short. The eleventh adds the presets, leaving seven
        // favourites.
        tapAppName(settings, 10);
        assertFalse(presetsAdded());
        tapAppName(settings, 1);
        assertEquals("OK :-)", ShadowToast.getTextOfLatestToast());
        assertEquals(7, activity.dajOblubene().size());
        assertTrue(presetsAdded());
    }

    @Test
    public void aSlowTapStartsTheCountAgain() throws InterruptedException {
        ListView settings = openSettings();
        tapAppName(settings, 5);
        // After the 450 ms gap, the next tap only restarts the count. Eleven more taps therefore
        // still fall short, and the twelfth adds the presets.
        Thread.sleep(450);
        tapAppName(settings, 11);
        assertFalse(presetsAdded());
        tapAppName(settings, 1);
        assertTrue(presetsAdded());
    }
}
