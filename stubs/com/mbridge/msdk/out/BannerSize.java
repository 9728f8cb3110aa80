// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.out;

public class BannerSize {
    /**
     * The arguments are dropped in this stub, while Mintegral keeps the size.
     */
    public BannerSize(int sizeType, int width, int height) {
    }
}
