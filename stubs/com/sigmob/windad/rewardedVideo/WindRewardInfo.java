// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
