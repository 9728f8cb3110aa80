// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin.ads.ad;

import android.os.Handler;
import android.os.Looper;

public class RewardAd {
    private interface Step {
        void run(RewardAdListener l);
    }

    private RewardAdListener listener;
    private boolean shown;

    private RewardAd() {
    }

    public static void load(final RewardAdRequest request, final RewardAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (request == null || request.getPosId() <= 0) {
                listener.onAdLoadError(4001, "invalid posId");
                return;
            }
            RewardAd ad = new RewardAd();
            listener.onAdLoaded(ad);
            listener.onVideoPrepared(ad);
        });
    }

    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is displayed in this stub: the four callbacks are posted straight away, one after
     * another, whereas Klevin plays a video ad and calls back as the user watches and closes it.
     */
    public void show() {
        if (shown) {
            fire(l -> l.onAdError(4002, "ad has been shown"));
            return;
        }
        shown = true;
        fire(RewardAdListener::onAdShow);
        fire(RewardAdListener::onVideoComplete);
        fire(RewardAdListener::onReward);
        fire(RewardAdListener::onAdClosed);
    }

    private void fire(final Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) step.run(listener);
        });
    }

    public interface RewardAdLoadListener {
        void onAdLoadError(int code, String msg);
        void onAdLoaded(RewardAd ad);
        void onVideoPrepared(RewardAd ad);
    }

    public interface RewardAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClosed();
        void onAdError(int code, String msg);
        void onReward();
        void onVideoComplete();
        void onAdSkip();
    }
}
