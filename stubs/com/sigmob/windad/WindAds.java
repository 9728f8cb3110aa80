// Stand-in for the Sigmob (WindAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.sigmob.windad;

import android.app.Activity;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();

    private WindAds() {
    }

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    /**
     * Does nothing in this stub, whereas the Sigmob SDK starts up with these options.
     */
    public void startWithOptions(Activity activity, WindAdOptions options) {
    }
}
