// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;
import android.text.TextUtils;

public class MBBidInterstitialVideoHandler {
    private final InterstitialVideoPlayer ad;

    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ad = new InterstitialVideoPlayer(placementId, unitId);
    }

    /**
     * Ignored in this stub, unlike Mintegral, where it sets muted playback.
     */
    public void playVideoMute(int mute) {
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        ad.listener = listener;
    }

    public void loadFromBid(String bidToken) {
        ad.load(TextUtils.isEmpty(bidToken) ? "bid token is empty" : null);
    }

    public boolean isBidReady() {
        return ad.ready;
    }

    public void showFromBid() {
        ad.show("");
    }
}
