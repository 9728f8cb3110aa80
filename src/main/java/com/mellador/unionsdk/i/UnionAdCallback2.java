package com.mellador.unionsdk.i;

/**
 * Adds lifecycle and per-ad events on top of BaseCallback. onAdResult and onAdClose2 take no
 * AdEventListener, and onAdError2 takes codes and a message instead of a source.
 */
public interface UnionAdCallback2 extends BaseCallback {

    /**
     * 初始化
     */
    void onSdkInit();

    /**
     * sdk销毁（关闭sdk）
     */
    void onSdkDestroy();

    /**
     * 请求广告
     * @param adFormat 广告类型
     * @param source 平台
     */
    void onAdRequest(AdEventListener listener, String adFormat, String source);

    /**
     * 请求到广告
     * @param adFormat 广告类型
     * @param source 平台
     */
    void onAdFill(AdEventListener listener, String adFormat, String source);

    /**
     * 广告播放/展示结果
     * @param adFormat 广告类型
     * @param source 平台
     * @param isSuccess 是否成功
     */
    void onAdResult(String adFormat, String source, boolean isSuccess);

    /**
     * 广告真正展示
     * @param adFormat 广告类型
     * @param source 平台
     */
    void onAdImpression(AdEventListener listener, String adFormat, String source);

    /**
     * 点击
     * @param adFormat 广告类型
     * @param source 平台
     */
    void onAdClick2(AdEventListener listener, String adFormat, String source);

    /**
     * 广告错误
     * @param adFormat 广告类型
     */
    void onAdError2(AdEventListener listener, String adFormat, int code, int subCode, String msg);

    /**
     * 广告关闭
     * @param adFormat 广告类型
     * @param adSource 平台
     * @param isRewarded 是否获得奖励
     */
    void onAdClose2(String adFormat, String adSource, boolean isRewarded);
}
