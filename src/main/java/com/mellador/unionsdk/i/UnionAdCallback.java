/*
 * Callbacks the game registers to hear SDK init and ad lifecycle events for reward video,
 * interstitial, splash, banner and feed. The methods take no arguments, so the game learns which
 * event happened but not for which position.
 */
package com.mellador.unionsdk.i;

/**
 * 游戏的回调，方法名与 CallbackNames 一致
 */
public interface UnionAdCallback {

    void onUnionSdkInitSuccess();

    void onRewardVideoShow();

    void onRewardVideoComplete();

    void onRewardVideoSkip();

    void onRewardVideoClose();

    void onRewardVideoFail();

    void onInterstitialShow();

    void onInterstitialClose();

    void onInterstitialShowFail();

    void onSplashShow();

    void onSplashClose();

    void onBannerShow();

    void onBannerRemoved();

    void onFeedRenderSuccess();

    void onFeedRenderFail();
}
