/*
 * Contract each ad network platform implements: SDK lifecycle (init, pause, release), per-format
 * support checks, bidding init and ad requests that answer through a PlatformListener, access to
 * the cached AdModel lists and counts, clearing the container, and error and event reporting.
 */
package com.mellador.unionsdk.i;

import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Platform;

import java.util.HashMap;
import java.util.List;

/**
 * 各广告平台的基本操作
 */
public interface BaseCallback {

    /**
     * 初始化平台SDK
     */
    void initSdk();

    /**
     * 暂停
     */
    void onSdkPause();

    /**
     * 释放平台持有的广告
     */
    void onSdkRelease();

    boolean supportsAdType(AdFormat adType);

    /**
     * 竞价
     */
    void onPlatformInit(Platform platform, PlatformListener listener);

    void requestAd(Platform platform, PlatformListener listener, int seq, AdFormat adType);

    /**
     * This method takes adType as an int, while the other methods take an AdFormat.
     */
    HashMap<String, List<AdModel>> getAdsByType(int adType);

    int getAdCount(String posId, AdFormat adType);

    void clearContainer();

    /**
     * 上报错误码
     */
    void reportError(int code, String msg, String posName);

    /**
     * 上报错误信息
     */
    void onAdEvent(String msg, String posName);
}
