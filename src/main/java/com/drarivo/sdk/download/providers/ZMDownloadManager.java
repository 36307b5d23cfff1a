/*
 * Queues HTTP downloads through handleEnqueue. It drops a request whose key is already queued or
 * running and hands the rest to one shared background thread, so downloads from all instances run
 * one at a time, in order. On that thread the active network is checked against the request's
 * allowed types. Then download streams the response body into the destination folder, and
 * postCompleted registers the finished file with the system DownloadManager when the request asks
 * for it. The key is released in a finally block whatever the outcome, so a skipped or failed
 * download can be queued again.
 */
package com.drarivo.sdk.download.providers;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files one after the other on a background thread into the folder a Request names.
 */
public class ZMDownloadManager {

    // Network type bits of Request.setAllowedNetworkTypes
    public static final int NETWORK_MOBILE = 1;
    /**
     * Bit flags meant to be combined with |; both together give 3, which is a Request's default.
     */
    public static final int NETWORK_WIFI = 2;

    /**
     * Static and single-threaded, so every instance shares one queue and a download starts only
     * after the previous one has returned.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    // Keys of the downloads queued or running: a key is downloaded once at a time
    private static final Set<String> ACTIVE_KEYS = new HashSet<String>();

    private final Context context;
    private final String userAgent;

    public ZMDownloadManager(Context context, ContentResolver resolver, String userAgent) {
        // The application context is kept rather than the caller's, so an activity passed in is
        // not held; it serves the connectivity and download services.
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
    }

    /**
     * One download: where from, where to, and how it is shown.
     */
    public static class Request {
        private final Uri uri;
        private String title;
        private String primaryKey;
        private boolean visibleInDownloadsUi = true;
        /**
         * A request that never calls setAllowedNetworkTypes may run on mobile or Wi-Fi.
         */
        private int allowedNetworkTypes = NETWORK_MOBILE | NETWORK_WIFI;
        private File destinationDir;
        private String destinationName;
        private boolean isPostData;

        public Request(Uri uri) {
            this.uri = uri;
        }

        public void setVisibleInDownloadsUi(boolean visible) {
            visibleInDownloadsUi = visible;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        // The caller's key of this download; a second request with a queued key is dropped
        public void setPrimaryKey(String primaryKey) {
            this.primaryKey = primaryKey;
        }

        public void setAllowedNetworkTypes(int flags) {
            allowedNetworkTypes = flags;
        }

        // A subPath ending in "/" is a folder: the file keeps the name the server gives it
        public void setDestinationInExternalPublicDir(String dirType, String subPath) {
            // For subPath "apps/game.apk" the folder becomes the public folder plus "apps" and the
            // name "game.apk"; for "apps/" the folder is the same and the name stays null, so
            // download derives one from the response.
            File path = new File(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            if (subPath.endsWith("/")) {
                destinationDir = path;
            } else {
                destinationDir = path.getParentFile();
                destinationName = path.getName();
            }
        }

        // Whether the finished file is posted to the system's Downloads list
        public void setIsPostData(boolean isPostData) {
            this.isPostData = isPostData;
        }
    }

    public void handleEnqueue(Context context, final Request request) {
        // Without a primary key the URL string is the key, so two requests for the same URL are
        // deduplicated as well.
        final String key = request.primaryKey != null ? request.primaryKey : request.uri.toString();
        synchronized (ACTIVE_KEYS) {
            // add returns false when the key is already present, and the duplicate returns before
            // anything is queued.
            if (!ACTIVE_KEYS.add(key)) {
                return;
            }
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The check happens on the worker thread when this download's turn comes, not
                    // at enqueue time; a disallowed network drops the request without a retry.
                    if (isNetworkAllowed(request.allowedNetworkTypes)) {
                        File file = download(request);
                        // A null file means the download failed, so nothing is posted.
                        if (file != null && request.isPostData) {
                            postCompleted(request, file);
                        }
                    }
                } finally {
                    // Runs even when download or postCompleted throws, so a key never stays
                    // blocked.
                    synchronized (ACTIVE_KEYS) {
                        ACTIVE_KEYS.remove(key);
                    }
                }
            }
        });
    }

    private boolean isNetworkAllowed(int allowed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network counts as offline, and the download
        // is skipped.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return (allowed & NETWORK_MOBILE) != 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return (allowed & NETWORK_WIFI) != 0;
        }
        // Any other connected type, such as ethernet, passes whatever the flags say.
        return true;
    }

    // The downloaded file, or null when the download failed
    private File download(Request request) {
        File file = null;
        try {
            // Only an http or https URI yields an HttpURLConnection; anything else fails the cast,
            // lands in the catch and returns null.
            HttpURLConnection conn = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            // 15 s to connect and 30 s between reads; a timeout throws and is treated like any
            // other failure.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Only 200 counts as success; any other status returns null before a file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            File dir = request.destinationDir != null ? request.destinationDir
                    : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // With no fixed name, URLUtil derives one from the URL, the Content-Disposition header
            // and the content type.
            String name = request.destinationName != null ? request.destinationName
                    : URLUtil.guessFileName(request.uri.toString(), conn.getHeaderField("Content-Disposition"), conn.getContentType());
            // Creates missing parent folders; its result is ignored, and a folder that still does
            // not exist makes FileOutputStream throw into the catch.
            dir.mkdirs();
            file = new File(dir, name);
            InputStream in = conn.getInputStream();
            // An existing file with the same name is overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 only at end of stream, so the loop copies every chunk, up to
                // 8192 bytes each.
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                // Closing in a finally releases both streams and the connection even when a write
                // fails; the exception still reaches the outer catch.
                out.close();
                in.close();
                conn.disconnect();
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is deleted so a failure leaves no truncated copy; file is
            // still null when the failure came before the name was chosen.
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }

    private void postCompleted(Request request, File file) {
        try {
            // Falls back to the file name, and the same string also serves as the entry's
            // description.
            String title = request.title != null ? request.title : file.getName();
            // Only the .apk extension gets the package-archive type, so the Downloads entry can
            // open the file as an installable app; everything else is a generic binary.
            String mimeType = file.getName().endsWith(".apk")
                    ? "application/vnd.android.package-archive" : "application/octet-stream";
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // The third argument lets the media scanner index the file; the request's
            // visibleInDownloadsUi flag goes into the last argument, which controls whether a
            // completion notification is shown.
            dm.addCompletedDownload(title, title, true, mimeType, file.getAbsolutePath(), file.length(),
                    request.visibleInDownloadsUi);
        } catch (Exception e) {
            // A failure here is only logged, and the downloaded file stays on disk.
            e.printStackTrace();
        }
    }
}
