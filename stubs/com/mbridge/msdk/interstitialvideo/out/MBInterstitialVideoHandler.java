// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class MBInterstitialVideoHandler {
    private interface Call {
        void on(InterstitialVideoListener l);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        main.post(() -> {
            ready = !TextUtils.isEmpty(ids.getUnitId());
            if (listener == null) return;
            if (!ready) {
                listener.onVideoLoadFail(ids, "unit id is empty");
                return;
            }
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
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
