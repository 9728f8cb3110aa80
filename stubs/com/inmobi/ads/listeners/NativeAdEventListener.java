// Stand-in for the InMobi ad SDK, for building and testing this SDK; not the vendor's code.
package com.inmobi.ads.listeners;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

public interface NativeAdEventListener {
    void onAdLoadSucceeded(InMobiNative ad);
    void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);
    void onAdFullScreenDismissed(InMobiNative ad);
    void onAdImpressed(InMobiNative ad);
    void onAdClicked(InMobiNative ad);
}
