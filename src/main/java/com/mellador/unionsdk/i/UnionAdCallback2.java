package com.mellador.unionsdk.i;

/**
 * Adds the show and remove calls of each format on top of BaseCallback. removeBanner and
 * removeFeed take no AdEventListener, and showFeed also takes the feed's width and height.
 */
public interface UnionAdCallback2 extends BaseCallback {

    /**
     * 隐藏横幅广告容器
     */
    void hideBanner();

    /**
     * 隐藏信息流广告容器
     */
    void hideFeed();

    /**
     * 展示开屏广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void showSplash(AdEventListener listener, String posId, String posName);

    /**
     * 展示横幅广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void showBanner(AdEventListener listener, String posId, String posName);

    /**
     * 移除横幅广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     * @param release 是否销毁广告（否则只隐藏）
     */
    void removeBanner(String posId, String posName, boolean release);

    /**
     * 展示激励视频广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void showRewardVideo(AdEventListener listener, String posId, String posName);

    /**
     * 展示插屏广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    void showInterstitial(AdEventListener listener, String posId, String posName);

    /**
     * 展示信息流广告
     * @param posId 广告位ID
     */
    void showFeed(AdEventListener listener, String posId, int width, int height, String posName);

    /**
     * 移除信息流广告
     * @param posId 广告位ID
     * @param posName 广告位名称
     * @param release 是否销毁广告（否则只隐藏）
     */
    void removeFeed(String posId, String posName, boolean release);
}
