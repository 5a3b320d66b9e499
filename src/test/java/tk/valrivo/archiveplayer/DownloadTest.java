/*
 * Exercises the player's save menu item. Saving needs WRITE_EXTERNAL_STORAGE: while it is denied,
 * nothing reaches the DownloadManager and saving asks for it again. Once it is granted, each file
 * of the playing part is enqueued and a Success dialog shows. With no part chosen, a Failed dialog
 * shows.
 */
package tk.valrivo.archiveplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class DownloadTest extends AppHarness {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private void save() {
        shadowOf(activity).clickMenuItem(R.id.action_playerSave);
        idle();
    }

    private String dialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void eachFileOfThePartGoesToTheDownloadManagerOnceTheRightIsGranted() {
        // Show row 3, part row 1 is Spektrum's two-file part checked below.
        playPart(3, 1);
        save();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(STORAGE, first.requestedPermissions[0]);
        activity.onRequestPermissionsResult(first.requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // With a rationale due, the second save still ends in a new permission request rather than
        // a download.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        save();
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());

        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals("Success", dialogTitle());
        // There is one request per file, numbered from 0. The title is show, date and index. The
        // file name is the date as yyyyMMdd, then the show and part titles without diacritics,
        // then the index and .mp3; for example, spektrum-2a.mp3 is saved as "20240112;
        // Spektrum-Cierne diery_0.mp3".
        assertEquals(2, downloads.getRequestCount());
        for (int i = 0; i < 2; i++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(i));
            assertEquals("Spektrum - 12.01.2024_" + i, request.getTitle());
            assertTrue(request.getUri().toString().endsWith("spektrum-2" + (char) ('a' + i) + ".mp3"));
            assertEquals("20240112; Spektrum-Cierne diery_" + i + ".mp3", request.getDestination().getLastPathSegment());
        }
    }

    @Test
    public void withNoPartChosenTheFailureDialogShows() {
        // The permission is granted, but no part has been played.
        startApp();
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        save();
        assertEquals("Failed", dialogTitle());
    }
}
