/*
 * Logs at info level under the tag "Mouse", but only when debugEnabled is true, which starts
 * false.
 */
package com.weldeza.cat.onscreen.animal.onscreen;

import android.util.Log;

public class StartCatSrSlmn {
    private static boolean debugEnabled = false;

    public static final void log(String str) {
        if (debugEnabled) {
            Log.i("Mouse", str);
        }
    }
}
