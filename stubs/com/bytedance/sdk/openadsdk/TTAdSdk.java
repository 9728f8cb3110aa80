// Stand-in for the CSJ (Pangle) ad SDK, for building and testing this SDK; not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = AdNativeImpl::new;

    private TTAdSdk() {
    }

    /**
     * Only checks for a non-empty appId; nothing is initialized, unlike the real SDK.
     */
    public static void init(Context context, TTAdConfig config, final InitCallback callback) {
        if (callback == null) return;
        final boolean ok = config != null && !TextUtils.isEmpty(config.appId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.success();
            else callback.fail(4000, "missing app id");
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public interface InitCallback {
        void success();
        void fail(int code, String message);
    }
}
