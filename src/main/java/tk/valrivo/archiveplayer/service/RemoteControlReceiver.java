/*
 * Turns media-button broadcasts into PlayerService calls. The service registers this receiver
 * while it holds audio focus and passes itself to the constructor.
 */
package tk.valrivo.archiveplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

    private PlayerService aPlayerService;

    public RemoteControlReceiver(PlayerService service) {
        aPlayerService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Broadcasts without a key event are ignored.
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            int action = event.getAction();
            // Only key-down events act, so one press triggers one call instead of two.
            if (action == KeyEvent.ACTION_DOWN) {

                if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    aPlayerService.playPause();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                    // The play key toggles just like play-pause, so it pauses when already
                    // playing; other keys are ignored.
                    aPlayerService.playPause();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    aPlayerService.next();

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    aPlayerService.previous();

                }
            }
        }
    }

}
