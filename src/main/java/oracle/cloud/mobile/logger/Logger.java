/*
 * Static, stateless pass-throughs to android.util.Log at error, debug and info level, each writing
 * one line under the given tag.
 */
package oracle.cloud.mobile.logger;

import android.util.Log;

/**
 * Logs through android.util.Log. A null message is logged as "null".
 */
public class Logger {

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
