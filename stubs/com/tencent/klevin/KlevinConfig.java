// Stand-in for the Klevin (Tencent) ad SDK, for building and testing this SDK; not the vendor's code.
package com.tencent.klevin;

public class KlevinConfig {
    /**
     * Every setter drops its value and build returns an empty config, unlike the Klevin builder,
     * which records them.
     */
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder debugMode(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int type) {
            return this;
        }

        public KlevinConfig build() {
            return new KlevinConfig();
        }
    }
}
