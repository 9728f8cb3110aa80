// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.out;

public interface MBSplashShowListener {
    void onShowSuccessed(MBridgeIds ids);
    void onShowFailed(MBridgeIds ids, String msg);
    void onAdClicked(MBridgeIds ids);
    void onDismiss(MBridgeIds ids, int type);
    void onAdTick(MBridgeIds ids, long millisUntilFinished);
    void onZoomOutPlayStart(MBridgeIds ids);
    void onZoomOutPlayFinish(MBridgeIds ids);
}
