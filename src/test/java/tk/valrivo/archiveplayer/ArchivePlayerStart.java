/*
 * Launches the app once against a stub backend that must already be running, and waits up to 20
 * seconds of uptime for MainActivity's show list to fill. It then prints the action bar title, the
 * drawer items and every show with its id, its country and a mark when it is not valid. Finally it
 * saves a drawing of the whole window as a PNG under target. It asserts nothing; its output is for
 * a person to read.
 */
package tk.valrivo.archiveplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.relacie.NazovRelacie;
import tk.valrivo.archiveplayer.service.PlayerService;

/**
 * The app's start under Robolectric, against a running backend stand-in (see README): Android's
 * part is creating and binding PlayerService and launching MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchivePlayerStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.setupService(PlayerService.class).onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = SystemClock.uptimeMillis() + 20000;
        // Each pass sleeps 50 ms of real time for the background load, then runs what that load
        // posted to the main looper. The loop ends on the first non-empty list or when the
        // deadline passes.
        while (MainActivity.aRelacie.isEmpty() && SystemClock.uptimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.list_view_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++)
            System.out.println("Drawer: " + drawer.getItem(i));
        for (NazovRelacie show : MainActivity.aRelacie)
            System.out.println("Show: " + show.dajId() + " | " + show + " | " + show.dajKrajinu()
                    + (show.dajPlatnost() ? "" : " | invalid"));

        View window = activity.getWindow().getDecorView();
        // Under GraphicsMode NATIVE this drawing produces real pixels; the bitmap takes the decor
        // view's laid-out size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/archiveplayer-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/archiveplayer-start.png");
    }
}
