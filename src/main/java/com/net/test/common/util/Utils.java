/*
 * Reads and writes long values by key in one private preferences file, fetched anew from the
 * Context on each call.
 */
package com.net.test.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Values the library keeps between runs, in its own SharedPreferences file. */
public class Utils {
    private static final String PREFS_NAME = "net_test";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static long getLongDf(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setLongDf(Context context, String key, long value) {
        // apply saves in the background and returns at once; a later read still sees the value.
        prefs(context).edit().putLong(key, value).apply();
    }
}
