/*
 * Shows one ongoing notification, fetches an APK over HTTP into app storage on a new thread, and
 * turns that notification into a tap-to-install entry or an error message. show posts the first
 * notification, then the worker calls download, which reuses the same builder and NOTIFICATION_ID
 * so each update replaces the last one. The single instance keeps the application context and the
 * NotificationManager.
 */
package com.garvinex.library.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.garvinex.library.resource.ResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade APK on a background thread with a progress notification; the finished
 * notification opens the installer.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "garvinex_upgrade";
    /**
     * Every post uses this id, so progress, success and failure all replace one notification.
     */
    private static final int NOTIFICATION_ID = 0x7a01;

    private static NotificationHelper instance;

    private Context context;
    private NotificationManager manager;

    private NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static synchronized NotificationHelper get(Context context) {
        if (instance == null) {
            // The application context is kept so the singleton does not hold on to an Activity.
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void show(final String url, String title) {
        // From Android 8 a notification needs a channel; low importance keeps the progress updates
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        // Starts as an indeterminate bar until download knows the length.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setOngoing(true)
                .setProgress(100, 0, true);
        manager.notify(NOTIFICATION_ID, builder.build());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apk = download(url, builder);
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk),
                                    "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
                            .setAutoCancel(true)
                            .setContentIntent(PendingIntent.getActivity(context, 0, install, 0));
                } catch (IOException e) {
                    builder.setSmallIcon(android.R.drawable.stat_notify_error)
                            .setContentText(context.getString(ResourceIds.UpgradeStrings.garvinex_upgrade_sdk_fail));
                }
                // Runs after success and after an IOException: clears ongoing and the progress bar
                // so the notification can be dismissed, keeping the icon and intent or text set
                // above.
                manager.notify(NOTIFICATION_ID, builder.setOngoing(false).setProgress(0, 0, false).build());
            }
        }).start();
    }

    // Writes the APK into the app's files folder, updating the notification per percent
    private File download(String url, NotificationCompat.Builder builder) throws IOException {
        // Each download overwrites the same upgrade.apk.
        File apk = new File(context.getFilesDir(), "upgrade.apk");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            // -1 when the server sends no length; then percent stays 0 and the bar stays
            // indeterminate.
            int total = conn.getContentLength();
            long done = 0;
            int shown = -1;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                // done is a long so done * 100 cannot overflow: 30,000,000 bytes times 100 is
                // 3,000,000,000, beyond int. With total 2,000,000 and done 500,000 the percent is
                // 25.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Posting only when the percent changes limits updates to about 101 instead of one
                // per 8 KB read.
                if (percent != shown) {
                    shown = percent;
                    manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, total <= 0).build());
                }
            }
        } finally {
            in.close();
            out.close();
            conn.disconnect();
        }
        return apk;
    }
}
