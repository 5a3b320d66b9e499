package tk.valrivo.archiveplayer.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Hands a file to Android's DownloadManager, which saves it in the public Downloads folder.
 */
public class Downloader {

    /**
     * Only enqueues the request; the system service does the download later, so this returns
     * before any data arrives and reports no failure.
     */
    public static void download(Context context, String fileName, String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
