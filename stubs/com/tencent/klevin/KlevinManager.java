// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.klevin.listener.InitializationListener;

public class KlevinManager {
    /**
     * Reports success without any setup, ignoring the config, while the Klevin SDK initializes
     * itself before calling back.
     */
    public static void init(Context context, KlevinConfig klevinConfig, final InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onSuccess();
        });
    }
}
