// Stand-in for the Baidu Mobads ad SDK, for building and testing this SDK; not the vendor's code.
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    /**
     * Ignored here, applied by the real SDK.
     */
    public static void setPermissionReadDeviceID(boolean allow) {
    }

    public static void setPermissionLocation(boolean allow) {
    }

    public static void setPermissionStorage(boolean allow) {
    }

    public static void setPermissionAppList(boolean allow) {
    }
}
