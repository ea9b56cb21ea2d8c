/*
 * Wraps the system DownloadManager. getRequest builds a request that saves a URL into the app's
 * external Downloads folder and notifies on completion, and getFile turns a finished download's ID
 * back into a local File.
 */
package com.fendetec.app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadManagerUtil {
    private static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadManager.Request getRequest(Context context, String url) {
        Uri fileUri = Uri.parse(url);
        // Takes everything from the last '/' onward, slash included, so a URL ending in /words.zip
        // saves as "/words.zip".
        String fileName = url.substring(url.lastIndexOf('/'));

        DownloadManager.Request request = new DownloadManager.Request(fileUri);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
        request.allowScanningByMediaScanner();

        return request;
    }


    /**
     * Returns the file only when the download's status is successful; an unknown ID, or a download
     * still pending or failed, gives null. The cursor is closed on both paths.
     */
    public static File getFile(Context context, long downloadID) {
        DownloadManager manager = getDownloadManager(context);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor cur = manager.query(query);

        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            if (DownloadManager.STATUS_SUCCESSFUL == cur.getInt(columnIndex)) {
                String uriString =cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                cur.close();
                return new File(Uri.parse(uriString).getPath());
            }
        }
        cur.close();

        return null;
    }
}
