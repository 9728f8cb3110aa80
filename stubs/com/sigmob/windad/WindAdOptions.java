// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad;

public class WindAdOptions {
    /**
     * Keeps none of its arguments here, unlike the Sigmob SDK's options object.
     */
    public WindAdOptions(String appId, String appKey, boolean usePersonalizedAdvertising) {
    }
}
