// Replacement for the Umeng common SDK's DeviceConfig: a stable device id kept in SharedPreferences; not Umeng's code.
package com.umeng.commonsdk.statistics.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceConfig {
    private static final String PREFS = "umeng_device";
    private static final String KEY = "device_id";
    private static String memoryId;

    /** A UUID made once and kept in the app's SharedPreferences; without a context, one per process. */
    public static synchronized String getDeviceId(Context context) {
        if (context == null) {
            if (memoryId == null) {
                memoryId = UUID.randomUUID().toString();
            }
            return memoryId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
