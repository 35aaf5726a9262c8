/*
 * Sends debug and warning messages to Android's Log and prints exception stack traces, but only
 * while the static enabled flag is true.
 */
package jp.melrovio.logica.media.util;

import android.util.Log;

public class Logger {

    /**
     * Off by default. When it is off, every method returns 0 or does nothing.
     */
    public static boolean enabled = false;

    public static final int debug(String tag, String msg) {
        return enabled ? Log.d(tag, msg) : 0;
    }

    public static int warning(String tag, String msg, Throwable tr) {
        return enabled ? Log.w(tag, msg, tr) : 0;
    }

    public final static void logException(Exception e) {
        if (enabled) {
            e.printStackTrace();
        }
    }
}
