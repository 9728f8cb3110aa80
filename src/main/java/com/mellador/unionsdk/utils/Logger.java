/*
 * Writes error logs under the fixed tag UnionSdk, putting the caller's tag and message into the
 * text, but only when logging is on. When an SDK config exists, its logEnable value decides, so
 * setLogEnabled has effect only while no config is set.
 */
package com.mellador.unionsdk.utils;

import android.util.Log;

import com.mellador.unionsdk.UnionSdkUtils;

public class Logger {

    private static String TAG = "UnionSdk";
    private static boolean logEnabled = false;
    public static LogListener listener;

    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public static void setLogEnabled(boolean logEnabled) {
        Logger.logEnabled = logEnabled;
    }

    private static boolean isLogEnabled() {
        if (UnionSdkUtils.getInstance().getConfig() != null) {
            return UnionSdkUtils.getInstance().getConfig().logEnable == 1;
        } else {
            return logEnabled;
        }
    }

    public static void logError(String tag, String message) {
        try {
            if (isLogEnabled()) {
                Log.e(TAG, "tag : " + tag + ", msg : " + message);

            }
        } catch (Exception e) {
            // An Exception from the check or from the log call is printed and swallowed, so it
            // never reaches the caller.
            e.printStackTrace();
        }
    }

    public interface LogListener {
        void onLog(String msg);
    }
}
