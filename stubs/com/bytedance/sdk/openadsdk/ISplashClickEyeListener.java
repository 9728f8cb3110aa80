// Stand-in for the CSJ (Pangle) ad SDK, for building and testing this SDK; not the vendor's code.
package com.bytedance.sdk.openadsdk;

public interface ISplashClickEyeListener {
    void onSplashClickEyeAnimationStart();
    void onSplashClickEyeAnimationFinish();
    boolean isSupportSplashClickEye(boolean show);
}
