// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.interstitialvideo.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/** One loaded video ad, shared by the plain and the bidding handler. */
class InterstitialVideoPlayer {
    private interface Call {
        void on(InterstitialVideoListener l);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    final MBridgeIds ids;
    InterstitialVideoListener listener;
    boolean ready;

    InterstitialVideoPlayer(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /** Loads unless refusal names why not; an empty unit id is refused too. */
    void load(final String refusal) {
        main.post(() -> {
            ready = refusal == null && !TextUtils.isEmpty(ids.getUnitId());
            if (listener == null) return;
            if (!ready) {
                listener.onVideoLoadFail(ids, refusal != null ? refusal : "unit id is empty");
                return;
            }
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    /**
     * Fires show, complete and close with no video on screen, unlike Mintegral, which plays the ad
     * full screen.
     */
    void show(final String rewardId) {
        if (!ready) {
            fire(l -> l.onShowFail(ids, "ad is not ready"));
            return;
        }
        ready = false;
        fire(l -> l.onAdShow(ids));
        fire(l -> l.onVideoComplete(ids));
        fire(l -> l.onAdClose(ids, new RewardInfo(true, "")));
    }

    private void fire(final Call call) {
        main.post(() -> {
            if (listener != null) call.on(listener);
        });
    }
}
