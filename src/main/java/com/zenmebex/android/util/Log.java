/*
 * Passes error messages straight to Android's logcat under the given tag.
 */
package com.zenmebex.android.util;

public class Log {

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
