// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin.ads.ad;

public class RewardAdRequest {
    private final long posId;

    private RewardAdRequest(long posId) {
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
         * The count is ignored in this stub, as is the flag given to autoMute, whereas Klevin's
         * builder applies both to the request.
         */
        public Builder setAdCount(int count) {
            return this;
        }

        public Builder autoMute(boolean mute) {
            return this;
        }

        public RewardAdRequest build() {
            return new RewardAdRequest(posId);
        }
    }
}
