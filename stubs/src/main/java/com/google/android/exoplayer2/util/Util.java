// Stand-in for ExoPlayer r2.3.1 (not served here; a renderer that decodes nothing): the utilities the app calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.exoplayer2.C;

import java.util.Locale;

/**
 * Builds the user agent from the package's version name, using "?" when the package lookup fails,
 * and maps the lowercased file name's ending to a DASH, SmoothStreaming, HLS or other content
 * type.
 */
public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.3.1";
    }

    public static int inferContentType(String fileName) {
        if (fileName == null) return C.TYPE_OTHER;
        fileName = fileName.toLowerCase(Locale.US);
        if (fileName.endsWith(".mpd")) return C.TYPE_DASH;
        if (fileName.endsWith(".ism") || fileName.endsWith(".isml") || fileName.endsWith(".ism/manifest")
                || fileName.endsWith(".isml/manifest")) return C.TYPE_SS;
        if (fileName.endsWith(".m3u8")) return C.TYPE_HLS;
        return C.TYPE_OTHER;
    }
}
