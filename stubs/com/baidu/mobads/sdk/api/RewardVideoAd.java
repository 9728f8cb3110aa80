// Stand-in for the Baidu Mobads ad SDK, for building and testing this SDK; not the vendor's code.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    private interface Step {
        void run(RewardVideoAdListener l);
    }

    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener) {
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    /**
     * Succeeds whenever adPlaceId is non-empty; no ad is fetched, unlike the real SDK.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(adPlaceId);
            if (listener == null) return;
            if (!ready) {
                listener.onAdFailed("adPlaceId is empty");
                return;
            }
            listener.onAdLoaded();
            listener.onVideoDownloadSuccess();
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Fires callbacks only; no video plays, unlike the real SDK.
     */
    public void show() {
        if (!ready) {
            fire(l -> l.onAdFailed("ad is not ready"));
            return;
        }
        ready = false;
        fire(RewardVideoAdListener::onAdShow);
        fire(RewardVideoAdListener::playCompletion);
        fire(l -> l.onAdClose(1f));
    }

    private void fire(final Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) step.run(listener);
        });
    }

    public interface RewardVideoAdListener {
        void onAdShow();
        void onAdClick();
        void onAdClose(float playScale);
        void onAdFailed(String reason);
        void onVideoDownloadSuccess();
        void onVideoDownloadFailed();
        void playCompletion();
        void onAdSkip(float playScale);
        void onAdLoaded();
    }
}
