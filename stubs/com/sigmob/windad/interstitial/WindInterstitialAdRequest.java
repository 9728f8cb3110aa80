// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad.interstitial;

public class WindInterstitialAdRequest {
    private final String placementId;

    /**
     * userId and options are dropped in this stub; the Sigmob request keeps them.
     */
    public WindInterstitialAdRequest(String placementId, String userId, Object options) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
