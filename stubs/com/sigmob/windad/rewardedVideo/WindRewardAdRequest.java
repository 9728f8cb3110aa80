// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad.rewardedVideo;

public class WindRewardAdRequest {
    private final String placementId;

    /**
     * userId and options are dropped in this stub; the Sigmob request keeps them.
     */
    public WindRewardAdRequest(String placementId, String userId, Object options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
