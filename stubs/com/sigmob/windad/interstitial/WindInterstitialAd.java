// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sigmob.windad.WindAdError;

public class WindInterstitialAd {
    private interface Step {
        void run(WindInterstitialAdListener l);
    }

    private final String placementId;
    private WindInterstitialAdListener listener;
    private boolean ready;

    public WindInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        placementId = request == null ? null : request.getPlacementId();
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (!ready) {
                listener.onInterstitialAdLoadError(new WindAdError(600100, "placementId is empty"), placementId);
                return;
            }
            listener.onInterstitialAdPreLoadSuccess(placementId);
            listener.onInterstitialAdLoadSuccess(placementId);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Nothing is displayed and options are ignored; the play and close callbacks are only posted,
     * unlike the Sigmob SDK, which plays the ad in the activity.
     */
    public void show(Activity activity, Object options) {
        if (!ready) {
            fire(l -> l.onInterstitialAdPlayError(new WindAdError(600101, "ad is not ready"), placementId));
            return;
        }
        ready = false;
        fire(l -> l.onInterstitialAdPlayStart(placementId));
        fire(l -> l.onInterstitialAdPlayEnd(placementId));
        fire(l -> l.onInterstitialAdClosed(placementId));
    }

    private void fire(final Step step) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) step.run(listener);
        });
    }
}
