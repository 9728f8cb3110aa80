// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.mbbid.out;

public interface BidListennning {
    void onFailed(String msg);
    void onSuccessed(BidResponsed response);
}
