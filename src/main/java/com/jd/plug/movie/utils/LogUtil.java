/*
 * Writes log lines under the single tag jdmovie through android.util.Log, at info, debug or error
 * level.
 */
package com.jd.plug.movie.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "jdmovie";

    /**
     * Screen and flow events.
     */
    public static void log_stat(String msg) {
        Log.i(TAG, msg);
    }

    public static void log_msg(String msg) {
        Log.d(TAG, msg);
    }

    public static void log_error(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
