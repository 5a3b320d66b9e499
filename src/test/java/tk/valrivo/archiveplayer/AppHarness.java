/*
 * Gives each test a fresh stub backend and a fresh app. Before every test the stub's data folder
 * is copied to a temporary directory, a BackendStub server starts on that copy, its address goes
 * into the archiveplayer.api property, and MainActivity's static state is reset. startApp then
 * binds PlayerService, launches MainActivity and drains background work. The helpers drive the app
 * as a user would: finishBackground waits for AsyncTasks, idle and settle advance the main looper,
 * and tapRow and playPart tap list rows.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import stub.BackendStub;
import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.service.PlayerService;

/**
 * Starts the backend stand-in on a copy of its data, and the app as Android would: PlayerService
 * created and bound when the app binds it, MainActivity launched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Path data;
    protected HttpServer server;
    protected PlayerService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startBackend() throws IOException {
        // Tests may write into the data, as PlaylistTest does when it adds a file, so each test
        // works on its own copy and the source folder stays unchanged.
        data = Files.createTempDirectory("backend");
        Path source = Paths.get("stubs/backend/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file))
                    Files.createDirectories(target);
                else
                    Files.copy(file, target);
            }
        }
        // Port 0 lets the system pick a free port; the port actually chosen is read back on the
        // next line.
        server = BackendStub.start(0, data);
        System.setProperty("archiveplayer.api", "http://127.0.0.1:" + server.getAddress().getPort());
        // These static fields outlive an activity, so they are reset to keep one test's show,
        // parts and playing index out of the next test.
        MainActivity.aPlayCastIndex = -1;
        MainActivity.aRelacia = null;
        MainActivity.aRelacie = null;
        MainActivity.aCasti = null;
        MainActivity.aZmenaRelacie = false;
    }

    @After
    public void stopBackend() {
        server.stop(0);
    }

    protected MainActivity startApp() {
        // Every media source then reports a 60000 ms duration and finishes preparing after 100 ms,
        // which PlayerTest's "1:00" and its 61 s waits rely on.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PlayerService.class);
        // Binding to PlayerService then hands the app the binder of this same instance, so tests
        // can inspect it through the service field.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        finishBackground();
        return activity;
    }

    /** Waits for the app's AsyncTasks, then runs what they posted to the main thread. */
    protected static void finishBackground() {
        // The serial executor runs tasks one at a time in order, so when the latch task runs,
        // every earlier AsyncTask has finished. A second round catches tasks that the first
        // round's posted results started.
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            try {
                assertTrue(done.await(20, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Runs the window's animations (the drawer slides as the window is drawn) to their end. */
    protected void settle() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** From the start: Shows, the show in that row, then the part in that row of its playlist. */
    protected void playPart(int showRow, int partRow) {
        startApp();
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        tapRow(activity.findViewById(R.id.lwRelacie), showRow);
        finishBackground();
        tapRow(activity.findViewById(android.R.id.list), partRow);
        finishBackground();
    }

    /** Taps a list row as the list would on a touch. */
    protected static void tapRow(ListView list, int position) {
        // Lays the list out at 480 by 800 so that its row views exist; getChildAt counts from the
        // first visible row, hence the offset.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }
}
