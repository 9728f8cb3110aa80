// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

public class MBInterstitialVideoHandler {
    private final InterstitialVideoPlayer ad;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ad = new InterstitialVideoPlayer(placementId, unitId);
    }

    /**
     * Ignored in this stub, while Mintegral sets muted playback here.
     */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        ad.listener = listener;
    }

    public void load() {
        ad.load(null);
    }

    public boolean isReady() {
        return ad.ready;
    }

    public void show() {
        ad.show("");
    }
}
