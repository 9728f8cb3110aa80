// Replacement for the company's stat SDK: logs the stored events, no network; not the original.
package com.mellador.stat;

import android.content.Context;
import android.util.Log;

import com.mellador.stat.core.StatAgent;

public class StatSdk {
    private static final String TAG = "StatSdk";
    private static volatile Context context;
    private static volatile int version;

    public static void preInit(Context context, int version) {
        StatSdk.version = version;
        Log.i(TAG, "preInit version " + version);
    }

    public static void init(Context context) {
        StatSdk.context = context;
        Log.i(TAG, "init version " + version);
    }

    private static void sendImmediately() {
        for (String event : StatAgent.takeEvents()) {
            Log.i(TAG, event);
        }
    }
}
