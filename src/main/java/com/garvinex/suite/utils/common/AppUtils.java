/*
 * Static helpers with no shared state: reading a stream to text, copying to the clipboard, opening
 * store and web pages, and requesting a launcher shortcut. openStore falls back to openUrl when no
 * activity takes the store link, and isAdded and openStore both check store packages through
 * DeviceInfo.isAppInstalled.
 */
package com.garvinex.suite.utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garvinex.suite.utils.device.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App helpers: streams, clipboard, store and browser links, home-screen shortcuts.
 */
public class AppUtils {

    private static final String PLAY_STORE = "com.android.vending";

    // Reads the whole stream as text in the given charset and closes it
    public static String readStream(InputStream inputStream, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Loops until read returns -1 at the end of the stream.
            while ((read = inputStream.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            return out.toString(charset);
        } finally {
            // Closing happens in finally, so the stream is closed even when reading fails.
            inputStream.close();
        }
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text doubles as the clip label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    // Opens a store URL, or the store page of a package name, in Google Play when it is installed
    public static void openStore(Context context, String urlOrPackage) {
        Uri uri;
        if (urlOrPackage.contains("://")) {
            uri = Uri.parse(urlOrPackage);
        } else {
            uri = Uri.parse("market://details?id=" + urlOrPackage);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning the Play Store package skips the app chooser when the store is present.
        if (DeviceInfo.isAppInstalled(context, PLAY_STORE)) {
            intent.setPackage(PLAY_STORE);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // No store: the web page of the app instead
            openUrl(context, "https://play.google.com/store/apps/details?id=" + uri.getQueryParameter("id"));
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures, such as no browser, are only printed, so callers get no error.
            e.printStackTrace();
        }
    }

    // Hands the package to the given store app when that store is installed; false when it is not
    public static boolean isAdded(Context context, String packageName, String storePackage) {
        // Returns true only when the store is installed and accepted the view intent; false on a
        // missing store or any start failure.
        if (!DeviceInfo.isAppInstalled(context, storePackage)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(storePackage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Puts a home-screen shortcut that opens the package's store page
    public static void addShortcut(Context context, String packageName) {
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // The legacy launcher broadcast; the launcher decides whether to add the shortcut, and
        // nothing reports back.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
        // The shortcut is labelled with the package name and shows this app's own icon.
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, packageName);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
        // duplicate false asks the launcher not to add a second shortcut with the same name.
        shortcut.putExtra("duplicate", false);
        context.sendBroadcast(shortcut);
    }
}
