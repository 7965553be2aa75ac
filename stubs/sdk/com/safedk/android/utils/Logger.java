// Stand-in for the SafeDK (AppLovin) ad-inspection logger, injected by its build plugin: logs to logcat.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
