// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin.ads.ad;

import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private interface Step {
        void run(InterstitialAdListener l);
    }

    private InterstitialAdListener listener;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(final InterstitialAdRequest request, final InterstitialAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (request == null || request.getPosId() <= 0) {
                listener.onAdLoadError(4001, "invalid posId");
                return;
            }
            listener.onAdLoaded(new InterstitialAd());
        });
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is displayed in this stub; onAdShow and onAdClosed are only posted, unlike the Klevin
     * SDK, which shows the interstitial.
     */
    public void show() {
        if (shown) {
            fire(l -> l.onAdError(4002, "ad has been shown"));
            return;
        }
        shown = true;
        fire(InterstitialAdListener::onAdShow);
        fire(InterstitialAdListener::onAdClosed);
    }

    private void fire(final Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) step.run(listener);
        });
    }

    public interface InterstitialAdLoadListener {
        void onAdLoadError(int code, String msg);
        void onAdLoaded(InterstitialAd ad);
    }

    public interface InterstitialAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClosed();
        void onAdError(int code, String msg);
    }
}
