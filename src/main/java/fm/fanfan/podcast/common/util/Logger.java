/*
 * Writes a tagged message to the Android log at error level.
 */
package fm.fanfan.podcast.common.util;

import android.util.Log;

public class Logger {

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }
}
