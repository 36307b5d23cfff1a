/*
 * Sets up the process-wide application: it opens the ActiveAndroid database, inserts default
 * events, hands the context to the notification helper and configures the shared ImageLoader.
 * onCreate does these steps in a fixed order. It then starts the background service only if the
 * reminder permission has been requested, and it registers for push only when running in the main
 * process. The static instance is set in onCreate, so getInstance returns null until then.
 */
package com.drarivo.suite.nicecountdown.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drarivo.suite.nicecountdown.helper.EventDefaults;
import com.drarivo.suite.nicecountdown.helper.NotificationHelper;
import com.drarivo.suite.nicecountdown.sys.service.ZUIDaysService;
import com.drarivo.suite.nicecountdown.utils.ReminderPrefs;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ZUIDaysApplication extends MultiDexApplication {

    /**
     * Assigned in onCreate and never cleared, so every later caller in the process gets the same
     * Application object.
     */
    private static ZUIDaysApplication instance;
    /**
     * Written by initImageLoader, either the disk-cached configuration or the plain fallback, and
     * kept public so other code can read what ImageLoader was initialised with.
     */
    public static ImageLoaderConfiguration imageLoaderConfig;

    public static ZUIDaysApplication getInstance() {
        return instance;
    }

    /**
     * Returns true only if some running process has both this process's pid and a name equal to
     * the package name; a helper process named like "package:suffix" fails the name check and gets
     * false.
     */
    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every display call without its own options caches in memory and on disk by default;
     * denyCacheImageMultipleSizesInMemory keeps one decoded size per image URI in memory.
     */
    public void initImageLoader(Context context) {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // The directory is relative to external storage if available, so its files sit under the
        // same zuimei/count_down root as PathConstants.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "zuimei/count_down/cache");
        try {
            // The disk cache is capped at 500 * 1024 * 1024 = 524,288,000 bytes. LIFO loads the
            // most recently requested image first. If the cache cannot be created, ImageLoader is
            // initialised without it, on the library's default disk cache.
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .defaultDisplayImageOptions(defaultOptions)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCache(
                            new LruDiscCache(cacheDir,
                                    new Md5FileNameGenerator(), 500 * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .threadPoolSize(3).build();

            ImageLoader.getInstance().init(imageLoaderConfig);
        } catch (IOException e) {
            e.printStackTrace();
            imageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(defaultOptions).build();
            ImageLoader.getInstance().init(imageLoaderConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // ActiveAndroid has to be initialised before any of its models are used, so it runs ahead
        // of every other setup step here.
        ActiveAndroid.initialize(this);
        EventDefaults.insertDefaultEvents(this);
        NotificationHelper.setContext(this);
        initImageLoader(this);
        // The service is started only once ReminderPrefs reports the permission as requested;
        // otherwise no service is started at application launch.
        if (ReminderPrefs.isPermissionRequested(getApplicationContext())) {
            // From API 26 (O) on, a service launched in the background must be started with
            // startForegroundService, and the service then has to call startForeground shortly
            // after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(getApplicationContext(), ZUIDaysService.class));
            } else {
                startService(new Intent(getApplicationContext(), ZUIDaysService.class));
            }
        }
        // onCreate runs once in each process of the app, so this check keeps push registration to
        // the main process only.
        if (isMainProcess()) {
            com.xiaomi.mipush.sdk.MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // ActiveAndroid.dispose is paired with the initialize in onCreate; onTerminate is only
        // called on emulators, so the database is not reliably closed this way on devices.
        ActiveAndroid.dispose();
    }
}
