/*
 * Before sharing, grants read access on an intent's stream URI to every app that could receive it,
 * looking inside a chooser intent for the wrapped target.
 */
package com.drarivo.share.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * Intent helpers for sharing.
 */
public class IntentUtils {

    // Lets every app that can take the (chooser's) share intent read its EXTRA_STREAM
    public static void grantIntentPermissions(Context context, Intent intent) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target == null) {
            target = intent;
        }
        Uri uri = target.getParcelableExtra(Intent.EXTRA_STREAM);
        if (uri == null) {
            return;
        }
        // MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, the ones
        // an implicit start or chooser can pick.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(target, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }
}
