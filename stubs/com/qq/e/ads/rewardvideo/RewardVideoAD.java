// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class RewardVideoAD {
    static final long VALID_MS = 30 * 60 * 1000L;

    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener, boolean volumeOn) {
        this.posId = posId;
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void loadAD() {
        post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onError(new AdError(4001, "empty posId"));
                return;
            }
            expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoad();
        });
        post(() -> {
            if (expireTimestamp > 0) listener.onVideoCached();
        });
    }

    /**
     * No video plays in this stub: the callbacks, reward included, are only posted in a row, while
     * the GDT SDK grants the reward after the video is watched.
     */
    public void showAD() {
        if (expireTimestamp == 0 || shown) return;
        shown = true;
        final Map<String, Object> extra = new HashMap<>();
        extra.put("posId", posId);
        post(listener::onADShow);
        post(listener::onADExpose);
        post(() -> listener.onReward(extra));
        post(listener::onVideoComplete);
        post(listener::onADClose);
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
