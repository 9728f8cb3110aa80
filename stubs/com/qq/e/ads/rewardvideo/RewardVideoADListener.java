// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();
    void onVideoCached();
    void onADShow();
    void onADExpose();
    void onReward(Map<String, Object> extra);
    void onADClick();
    void onVideoComplete();
    void onADClose();
    void onError(AdError error);
}
