// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private boolean loaded;
    private boolean shown;
    private boolean destroyed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadFullScreenAD() {
        post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            listener.onADReceive();
        });
        post(() -> {
            if (loaded && !destroyed) listener.onVideoCached();
        });
        post(() -> {
            if (loaded && !destroyed) listener.onRenderSuccess();
        });
    }

    /**
     * activity is ignored and nothing appears on screen; the callbacks through onADClosed are only
     * posted, unlike the GDT SDK, which opens the full-screen ad.
     */
    public void showFullScreenAD(Activity activity) {
        if (!loaded || shown || destroyed) return;
        shown = true;
        post(listener::onADOpened);
        post(listener::onADExposure);
        post(() -> {
            if (mediaListener != null) mediaListener.onVideoStart();
        });
        post(() -> {
            if (mediaListener != null) mediaListener.onVideoComplete();
        });
        post(listener::onADClosed);
    }

    public void destroy() {
        destroyed = true;
    }
}
