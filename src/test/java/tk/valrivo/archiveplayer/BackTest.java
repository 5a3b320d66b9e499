/*
 * Checks Back in two places. On the player screen, Back asks whether to quit: No leaves everything
 * running, while Yes stops PlayerService and then calls System.exit(0), which the test catches
 * with a temporary SecurityManager. Elsewhere, with Android's real Back restored through the
 * AndroidBack shadow, Back walks the fragment back stack.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.security.Permission;

import tk.valrivo.archiveplayer.gui.MainActivity;
import tk.valrivo.archiveplayer.gui.NastaveniaFragment;
import tk.valrivo.archiveplayer.gui.PlayFragment;
import tk.valrivo.archiveplayer.service.PlayerService;

public class BackTest extends AppHarness {

    /**
     * Presses Back, checks the message of the confirmation dialog it opened, and returns that
     * dialog.
     */
    private AlertDialog back() {
        activity.onBackPressed();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you really want to quit the app?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    @SuppressWarnings("removal")
    public void backOnThePlayerAsksToQuitAndYesStopsTheServiceThenExits() {
        startApp();
        // No: no service is stopped and the activity keeps running.
        back().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(activity.getApplication()).getNextStoppedService());
        assertFalse(activity.isFinishing());

        AlertDialog dialog = back();
        SecurityManager previous = System.getSecurityManager();
        // checkExit turns System.exit into an exception so the test JVM survives. checkPermission
        // is left empty so every other check passes, including the later restore of the previous
        // manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Reached only when Yes did not call System.exit.
            throw new AssertionError("Yes did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The stop request was recorded before the exit call threw, so it is visible here.
        assertEquals(PlayerService.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** Android's own Back: Robolectric's shadow of Activity.onBackPressed only finishes. */
    @Implements(Activity.class)
    public static class AndroidBack extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected void onBackPressed() {
            // @Direct calls Activity's own onBackPressed and skips this shadow, so the fragment
            // back stack is popped as it would be on a device.
            reflector(RealActivity.class, real).onBackPressed();
        }

        @ForType(Activity.class)
        interface RealActivity {
            @Direct
            void onBackPressed();
        }
    }

    @Test
    @Config(shadows = AndroidBack.class)
    public void backElsewhereReturnsToThePreviousScreen() {
        startApp();
        // The screens go Player, then Settings, then Shows, so two Backs should lead to Settings
        // and then to Player without closing the app.
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_NASTAVENIA);
        tapRow(activity.findViewById(R.id.list_view_drawer), MainActivity.INDEX_DRAWER_RELACIA);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof NastaveniaFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof PlayFragment);
        assertFalse(activity.isFinishing());
    }
}
