/*
 * Launch screen that starts the permission request in afterCreate and forwards each permission
 * result to SplashPermissions. initAfterPermissions shows the promotion image saved on external
 * storage, if there is one, and after 1.5 s routeRunnable opens the next screen and closes this
 * one. showPermissionRationale, showPermissionDenied and exitApp answer the user's permission
 * choices with dialogs or an exit. Meanwhile a tap on the promotion image acts on the ad type
 * stored in AdPrefs: open a web link, copy an id and open another app, or launch or download an
 * app.
 */
package com.drarivo.suite.nicecountdown.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garvinex.suite.utils.common.AppUtils;
import com.garvinex.suite.utils.device.DeviceInfo;
import com.drarivo.suite.nicecountdown.R;
import com.drarivo.suite.nicecountdown.helper.AdPrefs;
import com.drarivo.suite.nicecountdown.helper.AppLock;
import com.drarivo.suite.nicecountdown.utils.PrefsManager;
import com.drarivo.suite.nicecountdown.utils.ReminderPrefs;

import java.io.File;

import permissions.dispatcher.PermissionRequest;

/**
 * Launcher. Asks for the start-up permissions, shows the saved splash promotion, then opens the
 * lock screen, the first-run guide or the main list.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Made visible only when the saved promotion file exists, though its click listener is bound
     * in every case.
     */
    private ImageView splashImage;

    /**
     * Opens the next screen: the lock screen when a password is set, the guide while no birthday
     * is stored, else the main list.
     */
    private Runnable routeRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent;
            // The password check comes first, so a locked app never reaches the guide or the list
            // straight from here.
            if (AppLock.hasAppPassword(getContext())) {
                intent = new Intent(getActivity(), LockActivity.class);
                intent.putExtra("LOCK_FROM_ACTIVITY", SplashActivity.class);
            } else if ("".equals(PrefsManager.getInstance(getContext()).getString("brithday", ""))) {
                intent = new Intent(getActivity(), GuideVideoActivity.class);
            } else {
                intent = new Intent(getActivity(), ZUIDaysActivity.class);
            }
            startActivity(intent);
            // finish removes the splash, so going back from the next screen does not return here.
            finish();
        }
    };

    /**
     * A tap on the promotion acts on the type the main screen stored for it.
     */
    private View.OnClickListener splashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing or unrecognised type makes a tap do nothing.
            String adType = AdPrefs.getAdType(getContext());
            if ("web".equals(adType)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AdPrefs.getAdSplashLink(getContext()))));
            } else if ("wechat".equals(adType)) {
                // The id is copied before the other app opens so the user can paste it there, and
                // the toast confirms the copy.
                AppUtils.copyToClipboard(AdPrefs.getAdWxId(getContext()), getContext());
                Toast.makeText(getContext(), R.string.copy_to_clipboard_toast, Toast.LENGTH_SHORT).show();
                WXAPIFactory.createWXAPI(getContext(), getString(R.string.drarivo_sdk_share_weixin_appid), false).openWXApp();
            } else if ("app".equals(adType)) {
                String packageName = AdPrefs.getPackageName(getContext());
                // An installed app is launched directly and only a missing one is downloaded.
                if (DeviceInfo.isAppInstalled(getContext(), packageName)) {
                    startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
                } else {
                    // The app is fetched by the system download manager under its stored title
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(AdPrefs.getDownloadUrl(getContext())));
                    request.setTitle(AdPrefs.getDownloadAppTitle(getContext()));
                    ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                }
            }
        }
    };

    @Override
    protected void initServices() {

    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        splashImage = (ImageView) findViewById(R.id.splash_image);
    }

    @Override
    protected void bindListeners() {
        splashImage.setOnClickListener(splashClickListener);
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // Permissions are requested before anything reads the promotion file from external
        // storage.
        SplashPermissions.requestPermissions(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so SplashPermissions can match the request code and act on the grant results.
        SplashPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * With storage granted the saved promotion image can be read. The next screen opens after a
     * short look at the splash.
     */
    void initAfterPermissions() {
        ReminderPrefs.setPermissionRequested(getContext(), true);

        // The promotion is days_splash/splash.jpg under the external storage root; without it the
        // image stays hidden and only the routing delay remains.
        File splashFile = new File(new File(Environment.getExternalStorageDirectory(), "days_splash"), "splash.jpg");
        if (splashFile.exists()) {
            // decodeFile returns null for a file it cannot decode, which leaves the view visible
            // but empty.
            splashImage.setImageBitmap(BitmapFactory.decodeFile(splashFile.getAbsolutePath()));
            splashImage.setVisibility(View.VISIBLE);
        }
        // Posted on handler, so onDestroy can remove exactly this runnable if the splash closes
        // within the 1500 ms.
        handler.postDelayed(routeRunnable, 1500);
    }

    void showPermissionRationale(final PermissionRequest request) {
        // Not cancelable, so the user has to choose: cancel declines the pending request and OK
        // lets it proceed.
        new AlertDialog.Builder(this, R.style.alert_dialog_style)
                .setTitle(R.string.warn_title)
                .setMessage(R.string.permission_rationale)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .setPositiveButton(R.string.ok_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .show();
    }

    /**
     * Denied, but the system still lets the app ask again.
     */
    void showPermissionDenied() {
        // Also not cancelable: retry runs the whole permission request again, and exit closes the
        // splash.
        new AlertDialog.Builder(this, R.style.alert_dialog_style)
                .setTitle(R.string.warn_title)
                .setMessage(R.string.permission_denied)
                .setCancelable(false)
                .setNegativeButton(R.string.permission_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                })
                .setPositiveButton(R.string.permission_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashPermissions.requestPermissions(SplashActivity.this);
                    }
                })
                .show();
    }

    /**
     * Denied for good: only the system settings can grant it now.
     */
    void exitApp() {
        // A long toast, because the splash closes right away and the message has to outlast it.
        Toast.makeText(getContext(), R.string.permission_exit_toast, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early does not open the next screen afterwards.
        handler.removeCallbacks(routeRunnable);
        super.onDestroy();
    }
}
