// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private final RewardVideoPlayer ad;

    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        ad = new RewardVideoPlayer(placementId, unitId);
    }

    /**
     * Ignored in this stub, while Mintegral sets muted playback here.
     */
    public void playVideoMute(int mute) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        ad.listener = listener;
    }

    public void load() {
        ad.load(null);
    }

    public boolean isReady() {
        return ad.ready;
    }

    public void show(String rewardId) {
        ad.show(rewardId);
    }
}
