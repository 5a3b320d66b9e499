/*
 * Tests the Player screen and PlayerService together. The main test plays a part and drives play,
 * pause, seeking, next, previous, repeat and stop, checking both the service state and what the
 * screen shows. Other tests cover a service that never connects, a service destroyed without
 * playing, controls without a network, the end of the last part, the artwork fallback, the timer
 * text and Cast's date handling. Every file lasts 60000 ms, as set in AppHarness.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.PlayFragment;
import tk.valrivo.archiveplayer.relacie.Cast;
import tk.valrivo.archiveplayer.service.PlayStatus;
import tk.valrivo.archiveplayer.service.PlayerService;

public class PlayerTest extends AppHarness {

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int image(int id) {
        // Gives the drawable resource the button's image came from, so icons are compared as
        // resource ids.
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void playsAPartAndItsControlsActOnTheService() {
        // Show row 3 is Spektrum; its part at row 1, Čierne diery, has two files, so the title
        // shows 1/2.
        playPart(3, 1);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog was shown during preparation and is closed again once playback
        // starts.
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());
        assertEquals("Spektrum", text(R.id.twRelacia));
        assertEquals("Čierne diery 1/2", text(R.id.twNazov));
        assertEquals("12.01.2024", text(R.id.twDatum));
        // The 60000 ms duration in the timer format.
        assertEquals("1:00", text(R.id.twTrvanie));
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.songThumbnail)).getDrawable()).getBitmap());
        assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));
        // The foreground notification text is the show name and the part's date.
        assertEquals("Spektrum - 12.01.2024",
                shadowOf(service).getLastForegroundNotification().extras.getString("android.text"));

        click(R.id.btnPlay);
        assertEquals(PlayStatus.PAUSED, service.getPlayStav());
        assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
        click(R.id.btnPlay);
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());
        assertEquals(R.drawable.btn_pause, image(R.id.btnPlay));

        SeekBar bar = activity.findViewById(R.id.seekBar1);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress is in milliseconds. Start and stop of tracking wrap the change as a drag would,
        // so the service seeks to 30 s.
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        idle();
        // Allows 1500 ms of tolerance, as playback keeps moving while the looper runs.
        assertEquals(30000, service.getAktualnaPozicia(), 1500);
        // Tapping the duration jumps 6 s ahead (30000 to 36000); tapping the elapsed time jumps 4
        // s back (36000 to 32000).
        click(R.id.twTrvanie);
        assertEquals(36000, service.getAktualnaPozicia(), 1500);
        click(R.id.twProgress);
        assertEquals(32000, service.getAktualnaPozicia(), 1500);

        // Next first moves to the part's second file. From that last file, Next moves to the
        // following part, Kométy, at index 2. Previous then returns to part 1 at its first file.
        click(R.id.btnDalsia);
        assertEquals(1, service.getCisloAktualnejCasti());
        assertEquals("Čierne diery 2/2", text(R.id.twNazov));
        click(R.id.btnDalsia);
        assertEquals(2, MainActivity.aPlayCastIndex);
        assertEquals("Kométy", text(R.id.twNazov));
        click(R.id.btnPredchadzajuca);
        assertEquals(1, MainActivity.aPlayCastIndex);
        assertEquals(0, service.getCisloAktualnejCasti());
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());

        // Repeat starts pressed. Idling past the 60 s duration ends file 0, and playback goes on
        // with file 1. With repeat released, the end of file 1 stops playback, and the service
        // stays on file 1.
        assertEquals(R.drawable.img_btn_repeat_pressed, image(R.id.btnOpakovanie));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, service.getCisloAktualnejCasti());
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());
        click(R.id.btnOpakovanie);
        assertEquals(R.drawable.img_btn_repeat, image(R.id.btnOpakovanie));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(PlayStatus.STOPPED, service.getPlayStav());
        assertEquals(1, service.getCisloAktualnejCasti());

        click(R.id.btnPlay);
        // Stop resets the bar and both time texts to zero and turns the button back to Play.
        click(R.id.btnStop);
        assertEquals(PlayStatus.STOPPED, service.getPlayStav());
        assertEquals(0, bar.getProgress());
        assertEquals("00:00", text(R.id.twProgress));
        assertEquals("00:00", text(R.id.twTrvanie));
        assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
    }

    @Test
    public void theControlsWaitForTheServiceToConnect() {
        Application app = RuntimeEnvironment.getApplication();
        // The bind never connects, so tapping every control must neither crash nor start playback.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, PlayerService.class));
        startApp();
        for (int button : new int[]{R.id.btnPlay, R.id.btnStop, R.id.btnDalsia, R.id.btnPredchadzajuca, R.id.btnOpakovanie})
            click(button);
        assertEquals(R.drawable.btn_play, image(R.id.btnPlay));
    }

    @Test
    public void aServiceThatNeverPlayedIsDestroyedCleanly() {
        // With ASSERT, any MediaPlayer call made in a state that does not allow it fails the test,
        // so destroying an idle service must make no such call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Robolectric.buildService(PlayerService.class).create().destroy();
    }

    @Test
    public void withoutNetworkPlayNextAndPreviousShowTheDialog() {
        playPart(3, 1);
        // Pauses first. Then, without a network, Play, Next and Previous each show a dialog and
        // change nothing: playback stays paused on part 1, file 0.
        click(R.id.btnPlay);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int button : new int[]{R.id.btnPlay, R.id.btnDalsia, R.id.btnPredchadzajuca}) {
            click(button);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        assertEquals(PlayStatus.PAUSED, service.getPlayStav());
        assertEquals(1, MainActivity.aPlayCastIndex);
        assertEquals(0, service.getCisloAktualnejCasti());
    }

    @Test
    public void theLastFileOfTheLastPartStaysStoppedOnNext() {
        // Row 2 is the show's last part; with nothing after it, Next stops playback and keeps
        // index 2.
        playPart(3, 2);
        click(R.id.btnDalsia);
        assertEquals(PlayStatus.STOPPED, service.getPlayStav());
        assertEquals(2, MainActivity.aPlayCastIndex);
    }

    @Test
    public void theImageIsThePartsElseTheShowsElseTheDefaultArt() {
        playPart(3, 0);
        ImageView art = activity.findViewById(R.id.songThumbnail);
        assertTrue(art.getDrawable() instanceof BitmapDrawable);
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        // Row 6 is Štúdio Svet, whose first part shows the default album art resource.
        tapRow(activity.findViewById(R.id.lwRelacie), 6);
        finishBackground();
        tapRow(activity.findViewById(android.R.id.list), 0);
        art = activity.findViewById(R.id.songThumbnail);
        assertEquals("Štúdio Svet", text(R.id.twRelacia));
        assertEquals(R.drawable.album_art, shadowOf(art.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timerShowsHoursOnlyWhenThereAreAnyAndPadsSeconds() {
        PlayFragment player = new PlayFragment();
        // Minutes are not padded, and hours appear only when non-zero: 3723000 ms is 1 h 2 min 3
        // s, giving 1:2:03.
        assertEquals("0:00", player.milliSecondsToTimer(0));
        assertEquals("1:05", player.milliSecondsToTimer(65000));
        assertEquals("1:2:03", player.milliSecondsToTimer(3723000));
    }

    @Test
    public void castReadsItsDateInTheFormatOfItsConstructor() {
        // A dd.MM.yyyy date gives the yyyyMMdd and yyMMdd forms and prefixes toString. A date in
        // another form leaves dajDatumSK empty and toString as just the title.
        Cast sk = new Cast(null, "Title", "", "a.mp3", "15.04.2023", "");
        assertEquals("20230415", sk.dajDatumEN());
        assertEquals("230415", sk.dajDatumSub());
        assertEquals("15.04.2023 - Title", sk.toString());
        Cast undated = new Cast(null, "Title", "", "a.mp3", "2023-04-15", "x.png");
        assertEquals("", undated.dajDatumSK());
        assertEquals("Title", undated.toString());
        assertEquals("x.png", undated.dajObrazok());
    }
}
