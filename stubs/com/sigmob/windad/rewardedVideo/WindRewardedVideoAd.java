// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

public class WindRewardedVideoAd {
    private interface Step {
        void run(WindRewardedVideoAdListener l);
    }

    private final String placementId;
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        placementId = request == null ? null : request.getPlacementId();
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (!ready) {
                listener.onVideoAdLoadError(new WindAdError(600100, "placementId is empty"), placementId);
                return;
            }
            listener.onVideoAdPreLoadSuccess(placementId);
            listener.onVideoAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * No video plays here and the close callback always claims a complete view, while the Sigmob
     * SDK reports whether the user watched it through.
     */
    public void show(Activity activity, Object options) {
        if (!ready) {
            fire(l -> l.onVideoAdPlayError(new WindAdError(600101, "ad is not ready"), placementId));
            return;
        }
        ready = false;
        fire(l -> l.onVideoAdPlayStart(placementId));
        fire(l -> l.onVideoAdPlayEnd(placementId));
        fire(l -> l.onVideoAdClosed(new WindRewardInfo(true), placementId));
    }

    private void fire(final Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) step.run(listener);
        });
    }
}
