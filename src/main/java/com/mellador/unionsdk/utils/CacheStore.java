/*
 * Stores strings in the private union_sdk_cache SharedPreferences, which is fetched through
 * Utils.getContext() on every call, so Utils must have a context before any use.
 */
package com.mellador.unionsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存，保存在 Utils.getContext() 的 SharedPreferences 中
 */
public class CacheStore {

    private static SharedPreferences getPreferences() {
        return Utils.getContext().getSharedPreferences("union_sdk_cache", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk asynchronously, but getString sees the new value at once.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
