// Stand-in for the Kuaishou (KsAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.kwad.sdk.api;

public class KsVideoPlayConfig {
    public static class Builder {
        /**
         * The flag is ignored in this stub, while Kuaishou uses it for landscape playback.
         */
        public Builder showLandscape(boolean landscape) {
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig();
        }
    }
}
