/*
 * Checks that media-button broadcasts and audio-focus changes drive the player. Each check reads
 * the play state, the current part or the position back from the service or from MainActivity.
 * press turns a key code into one broadcast and then idles. The focus listener is taken from the
 * request that Robolectric recorded, so the test calls the same object the app registered.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.service.PlayStatus;

public class RemoteControlTest extends AppHarness {

    /**
     * Sends only an ACTION_DOWN event, so each call delivers one key-down and nothing else. The
     * idle after the broadcast lets the player settle before the caller asserts.
     */
    private void press(int key) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.sendBroadcast(intent);
        idle();
    }

    @Test
    public void headsetButtonsAndAudioFocusActOnThePlayer() {
        playPart(3, 1);
        // Paused and resumed on the player first: each press afterwards still acts once.
        activity.findViewById(R.id.btnPlay).performClick();
        activity.findViewById(R.id.btnPlay).performClick();
        // Idles once after both clicks, so the media-button checks start from a settled playing
        // state.
        idle();
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayStatus.PAUSED, service.getPlayStav());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(1, service.getCisloAktualnejCasti());
        press(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(2, MainActivity.aPlayCastIndex);
        // The two counters are on different scales. After this PREVIOUS the activity's index reads
        // 1 while the service's part number reads 0.
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(1, MainActivity.aPlayCastIndex);
        assertEquals(0, service.getCisloAktualnejCasti());

        // Robolectric's AudioManager shadow keeps the last focus request, and its listener is the
        // app's own callback.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A transient loss must pause. The following gain must resume, but only after an idle.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlayStatus.PAUSED, service.getPlayStav());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(PlayStatus.PLAYING, service.getPlayStav());

        // The seek goes to 30000 ms. A duckable loss followed by a gain must leave the seek in
        // place: the position is checked against 31000 with a 1500 tolerance, which accepts 29500
        // to 32500.
        service.seek(30000);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertEquals(31000, service.getAktualnaPozicia(), 1500);
    }
}
