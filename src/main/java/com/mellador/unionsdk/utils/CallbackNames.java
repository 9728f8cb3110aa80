/*
 * Holds callback method names, each written as "on" plus the event, for ad, permission, privacy
 * and init events. Utils.invokeCallback takes such a name and calls that zero-argument method on
 * the callback interface, sends it to Unity, or evaluates unionSdkCallback.<name>() in Cocos.
 */
package com.mellador.unionsdk.utils;

public class CallbackNames {

    // 激励视频
    public static String rewardVideoComplete = "onRewardVideoComplete";
    /**
     * These fields are static but not final, so any code can reassign a name at run time.
     */
    public static String rewardVideoClose = "onRewardVideoClose";
    public static String rewardVideoFail = "onRewardVideoFail";
    public static String rewardVideoShow = "onRewardVideoShow";
    public static String rewardVideoSkip = "onRewardVideoSkip";

    // 插屏
    public static String interstitialShow = "onInterstitialShow";
    public static String interstitialClose = "onInterstitialClose";
    public static String interstitialShowFail = "onInterstitialShowFail";

    // 信息流
    public static String feedRenderFail = "onFeedRenderFail";
    public static String feedRenderSuccess = "onFeedRenderSuccess";

    // 开屏
    public static String splashShow = "onSplashShow";
    public static String splashClose = "onSplashClose";

    // 权限
    public static String requestPermissionsSuccess = "onRequestPermissionsSuccess";
    public static String requestPermissionsFail = "onRequestPermissionsFail";
    public static String requestFailAndNeverAsk = "onRequestFailAndNeverAsk";
    public static String privacyAccept = "onPrivacyAccept"; // 用户同意了隐私协议

    // sdk初始化
    public static String unionSdkInitSuccess = "onUnionSdkInitSuccess";

    // banner
    public static String bannerShow = "onBannerShow";
    public static String bannerRemoved = "onBannerRemoved";
}
