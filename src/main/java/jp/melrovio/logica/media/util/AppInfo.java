package jp.melrovio.logica.media.util;

import java.util.Locale;

public class AppInfo {
    /** Content type from a file name: 0 DASH (.mpd), 1 Smooth Streaming (.ism), 2 HLS (.m3u8), 3 other. */
    public static int inferContentType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.US);
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism") || name.endsWith(".isml") || name.endsWith(".ism/manifest")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }

    public static boolean useSurfaceView() {
        return false;
    }
}
