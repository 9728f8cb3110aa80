// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin.ads.ad;

public class InterstitialAdRequest {
    private final long posId;

    private InterstitialAdRequest(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private long posId;

        public Builder setPosId(long posId) {
            this.posId = posId;
            return this;
        }

        /**
         * count is dropped here, while the Klevin builder passes it on with the request.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public InterstitialAdRequest build() {
            return new InterstitialAdRequest(posId);
        }
    }
}
