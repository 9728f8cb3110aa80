/*
 * Connects one ad SDK (TTAdSdk) to the BaseAdProvider contract. initSdk configures the SDK and the
 * shared TTAdManager, and each load method builds an AdSlot, requests one format and turns the SDK
 * callbacks into analytics events, base-class report and dispatch calls, and PlatformListener
 * notifications. Loaded splash, banner and feed ads are stored with addCachedObject under their
 * position id. Interstitial and reward videos go to addInterstitialAd and addRewardVideoAd with
 * the bidding price instead. Splash and feed ads are shown later by showCachedSplash and
 * showExpressAd, which take them back out of the cache and attach their views to inherited
 * containers. initSdk must run before any load, because every load creates its TTAdNative from
 * adManager.
 */
package com.mellador.unionsdk.ad;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.ISplashClickEyeListener;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.SplashClickEyeManager;
import com.mellador.unionsdk.utils.Utils;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Implements UnionAdCallback2 through reportError and onAdEvent. The containers, context, banner
 * sizes and platform name used below are inherited fields.
 */
public class CsjAdPlatform extends BaseAdProvider implements UnionAdCallback2 {
    private static final String TAG = "穿山甲";
    /**
     * Set by bindSplashClickEye to the shared SplashClickEyeManager instance for the splash being
     * shown.
     */
    private SplashClickEyeManager clickEyeHelper;
    /**
     * Holds the click-eye listener of the most recently shown splash, so this provider keeps a
     * reference to it while the ad is displayed.
     */
    private SplashClickEye clickEyeListener;
    /**
     * Banner render failures act only when this field holds an ad: it is destroyed and nulled
     * before the failure is dispatched.
     */
    protected TTNativeExpressAd bannerAd;

    /**
     * Reacts to the splash click-eye animation events. On start it animates the splash view into
     * the activity content root, and on finish it releases the shared manager and removes the
     * splash container. Both steps run only when the enabled flag passed to the constructor is
     * true.
     */
    public class SplashClickEye implements ISplashClickEyeListener {
        /**
         * A SoftReference, so this listener does not keep the activity strongly reachable;
         * showClickEye returns early once the reference is cleared.
         */
        private SoftReference<Activity> activityRef;
        private TTSplashAd splashAd;
        private View splashView;
        private boolean clickEyeEnabled = false;
        public SplashClickEye(Activity activity, TTSplashAd splashAd, View splashView, boolean enabled) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.splashView = splashView;
            clickEyeEnabled = enabled;
        }

        @Override
        public void onSplashClickEyeAnimationStart() {
            if (clickEyeEnabled) {
                showClickEye();
            }
        }

        @Override
        public void onSplashClickEyeAnimationFinish() {
            if (clickEyeEnabled) {
                SplashClickEyeManager.getInstance().release();
                hideSplash();
            }
        }

        /**
         * Records the SDK's show flag on the shared manager and returns false in every case.
         */
        @Override
        public boolean isSupportSplashClickEye(boolean show) {
            SplashClickEyeManager.getInstance().setShowing(show);
            return false;
        }

        /**
         * Clears splashContainer and detaches it from contentContainer; nothing happens if either
         * inherited container is null.
         */
        private void hideSplash() {
            if (contentContainer != null && splashContainer != null) {
                splashContainer.removeAllViews();
                contentContainer.removeView(splashContainer);
            }
        }

        /**
         * Needs a live activity, an ad and a view. If any is missing, no animation runs and the ad
         * is never sent splashClickEyeAnimationFinish.
         */
        private void showClickEye() {
            if (activityRef.get() == null || splashAd == null || splashView == null) {
                return;
            }
            SplashClickEyeManager clickEyeManager = SplashClickEyeManager.getInstance();
            ViewGroup decor = activityRef.get().findViewById(android.R.id.content);
            // The content root is passed as both target arguments of animateEyeTo. When the
            // manager reports onEnd, the ad is told through splashClickEyeAnimationFinish; onStart
            // ignores the screen width.
            clickEyeManager.animateEyeTo(splashView, decor, decor, new SplashClickEyeManager.ClickEyeListener() {
                @Override
                public void onStart(int screenWidth) {
                }
                @Override
                public void onEnd() {
                    if (splashAd != null) {
                        splashAd.splashClickEyeAnimationFinish();
                    }
                }
            });
        }
    }
    /**
     * Shared factory from which every load method creates its TTAdNative; it is assigned at the
     * end of initSdk, so initSdk must run before any load.
     */
    private TTAdManager adManager;
    /**
     * Attached to reward ads in every case, and to splash, banner and feed ads only when their
     * interaction type is download.
     */
    private AppDownloadListener downloadListener;
    /**
     * Reads appId and appName from the csj section of the shared config. The SDK is initialised
     * asynchronously and only when both values are non-empty. Its success and fail callbacks are
     * empty, so initialisation results are neither logged nor reported.
     */
    @Override
    public void initSdk() {
        String appId = UnionSdkUtils.getInstance().getConfig().csj.appId;
        String appName = UnionSdkUtils.getInstance().getConfig().csj.appName;
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appName)) {
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false)
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true)
                    .allowShowPageWhenScreenLock(true)
                    .debug(false)
                    .directDownloadNetworkType(new int[]{4, 3})
                    .supportMultiProcess(false)
                    .asyncInit(true)
                    .build(), new TTAdSdk.InitCallback() {
                @Override
                public void success() {
                }

                @Override
                public void fail(int i, String s) {
                }
            });
        }
        // Runs on both paths, including when init was skipped for a missing id or name, so
        // adManager and downloadListener are assigned either way.
        adManager = TTAdSdk.getAdManager();
        downloadListener = new AppDownloadListener();
    }
    /**
     * Returns every AdFormat value as supported by this provider.
     */
    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        return AdConfigManager.AdFormat.values();
    }

    /**
     * Passed as the timeout argument of each splash request: 3000 ms.
     */
    private final int timeoutMs = 3000;
    /**
     * Requests one splash for platform.posId at a 1080 by 1920 image size. A filled ad is only
     * cached with seq and announced through onPlatformChanged(platform, false). The error, timeout
     * and null-ad paths call onPlatformSelected(platform) instead.
     */
    @Override
    protected void loadSplashAd(final Platform platform, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final int imageWidth = 1080;
        final int imageHeight = 1920;
        //创建开屏广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();
        // Uses uptime rather than wall-clock time, so the ad_click_request_time value is
        // unaffected by clock changes.
        final long start = SystemClock.uptimeMillis();
        TTAdNative mTTAdNative = adManager.createAdNative(context);
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // reportError logs the error and maps it to an analytics event; the elapsed
                // request time is reported after that.
                reportError(i, s, posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            // Unlike onError, a timeout reports neither an error nor the request time; it only
            // hands the platform back.
            @Override
            public void onTimeout() {
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad counts as a failure and skips all fill reporting.
                if (ad == null) {
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    return;
                }
                // Fill order is request time, union_ad_fill, the base-class fill report, then
                // caching, and only then the listener. The ad is therefore already cached when
                // onPlatformChanged runs.
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                new AnalyticsEvent.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdConfigManager.AdFormat.splash);
                // The splash is only cached under posId here; showCachedSplash later takes it and
                // attaches its view.
                addCachedObject(posId, ad, seq);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        }, timeoutMs);
    }

    /**
     * Takes the splash cached under posId and shows it. With a view, it binds click-eye support,
     * fires splashShow, attaches the view and dispatches success. Without a view, it fires
     * splashClose, removes the splash container and dispatches failure. If nothing is cached,
     * nothing happens, not even a failure dispatch.
     */
    protected void showCachedSplash(final String posId, final String posName) {
        final TTSplashAd ad = (TTSplashAd) pollCachedObject(posId);
        if (ad != null) {
            View view = ad.getSplashView();
            if (view != null) {
                bindSplashClickEye(ad, view);
                Utils.invokeCallback(CallbackNames.splashShow);
                // splashContainer is cleared and detached first so it can be added again, because
                // Android throws IllegalStateException when a view that already has a parent is
                // added.
                if (contentContainer != null && splashContainer != null) {
                    splashContainer.removeAllViews();
                    contentContainer.removeView(splashContainer);
                    splashContainer.addView(view);
                    contentContainer.addView(splashContainer);
                }
                dispatchSuccess(AdConfigManager.AdFormat.splash, posId, posName);
            } else {
                Utils.invokeCallback(CallbackNames.splashClose);
                if (contentContainer != null && splashContainer != null) {
                    splashContainer.removeAllViews();
                    contentContainer.removeView(splashContainer);
                }
                dispatchFail(AdConfigManager.AdFormat.splash, posId, posName);
            }

            // The interaction listener is set on both branches, even when there was no view to
            // show.
            ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, int i) {
                    reportExposure(AdConfigManager.AdFormat.splash, "union_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.splash);
                }

                @Override
                public void onAdShow(View view, int i) {
                    new AnalyticsEvent.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                    reportAdImpression(posId, AdConfigManager.AdFormat.splash);
                }

                // Skip here and time-over below close the splash the same way: the splashClose
                // callback fires, then the container is cleared and detached.
                @Override
                public void onAdSkip() {
                    Utils.invokeCallback(CallbackNames.splashClose);
                    if (contentContainer != null && splashContainer != null) {
                        splashContainer.removeAllViews();
                        contentContainer.removeView(splashContainer);
                    }
                }

                @Override
                public void onAdTimeOver() {
                    Utils.invokeCallback(CallbackNames.splashClose);
                    if (contentContainer != null && splashContainer != null) {
                        splashContainer.removeAllViews();
                        contentContainer.removeView(splashContainer);
                    }
                }
            });

            // Only download-type splash ads get the shared download listener.
            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                ad.setDownloadListener(downloadListener);
            }
        }
    }

    /**
     * Wires click-eye support for a shown splash. The listener is built enabled, with
     * splashContainer as its view, and the shared manager is bound to the ad, the splash view and
     * the window decor view. It does nothing if the ad or the view is null.
     */
    private void bindSplashClickEye(final TTSplashAd ad, View splashView) {
        if (ad == null || splashView == null) return;

        clickEyeListener = new SplashClickEye(Utils.getActivity(), ad, splashContainer, true);
        ad.setSplashClickEyeListener(clickEyeListener);

        clickEyeHelper = SplashClickEyeManager.getInstance();
        // Requires a current activity, whose window supplies the decor view.
        clickEyeHelper.bind(ad, splashView, Utils.getActivity().getWindow().getDecorView());
    }

    /**
     * Requests banner express ads sized in dp. The defaults are 600 by 60, narrowed to 400 wide in
     * landscape. A positive inherited bannerWidth and bannerHeight, in pixels, replace both values
     * and also size bannerContainer. Only the first returned ad is used: it is cached under posId
     * and the listener is notified, and its view is added to bannerContainer later, when it
     * renders.
     */
    @Override
    protected void loadBannerAd(final Platform platform, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;

        // Density converts between pixels and dp for the explicit sizes and for the image height.
        float scale = context.getResources().getDisplayMetrics().density;
        int bannerWidthDp = 600;
        int bannerHeightDp = 60;

        // Landscape narrows the requested banner to 400dp unless explicit sizes override it
        // below.
        if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bannerWidthDp = 400;
        }
        // The image height is scaled to pixels in the AdSlot while the width is not: at density 3
        // the slot gets 600 by (int)(60*3+0.5)=180.
        final int imageWidthDp = 600;
        final int imageHeightDp = 60;
        // Both sizes must be positive to take effect. At density 3, bannerWidth 1080 and
        // bannerHeight 180 give (int)(1080/3+0.5)=360 by (int)(180/3+0.5)=60 dp, and the container
        // is set to 1080 by 180 px.
        if (bannerWidth > 0 && bannerHeight > 0) {
            bannerHeightDp = (int) (bannerHeight / scale + 0.5f);
            bannerWidthDp = (int) (bannerWidth / scale + 0.5f);

            bannerContainer.getLayoutParams().width = (int) bannerWidth;
            bannerContainer.getLayoutParams().height = (int) bannerHeight;
        }

        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(bannerWidthDp, bannerHeightDp)
                .setImageAcceptedSize(imageWidthDp, (int) (imageHeightDp * scale + 0.5f))
                .build();
        final long start = SystemClock.uptimeMillis();
        TTAdNative adNative = adManager.createAdNative(context);
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                reportError(i, s, posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list hands the platform back as failed, without fill reporting.
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    return;
                }
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                new AnalyticsEvent.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdConfigManager.AdFormat.banner);
                // Three ads are requested, but only the first is configured and cached.
                final TTNativeExpressAd ad = list.get(0);
                // Slide interval of 30 * 1000 = 30000 ms.
                ad.setSlideIntervalTime(30 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        reportExposure(AdConfigManager.AdFormat.banner, "union_ad_click", posName);
                        reportAdClick(posId, AdConfigManager.AdFormat.banner);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        new AnalyticsEvent.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportAdImpression(posId, AdConfigManager.AdFormat.banner);
                    }

                    // A render failure is ignored unless bannerAd is set.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        if (bannerAd != null) {
                            bannerAd.destroy();
                            bannerAd = null;

                            dispatchFail(AdConfigManager.AdFormat.banner, posId, posName);
                        }
                    }

                    // Replaces any previous child of bannerContainer with the rendered view and
                    // dispatches success. When bannerRendered is true, this step is skipped.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (!bannerRendered) {
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(view);

                            dispatchSuccess(AdConfigManager.AdFormat.banner, posId, posName);
                        }
                    }
                });

                // Dislike is bound as a banner, so choosing a reason removes the banner through
                // removeBanner.
                bindDislike(ad, false, true, posId, posName, listener);
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(downloadListener);
                }

                // Caching comes after all listeners are attached, so the cached ad already carries
                // its interaction, dislike and download listeners.
                addCachedObject(posId, ad, seq);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        });
    }

    /**
     * When true, banner onRenderSuccess leaves bannerContainer untouched and dispatches nothing.
     */
    protected boolean bannerRendered = false;
    /**
     * Attaches the SDK's default dislike dialog to an express ad, using the current activity.
     * Without an activity, the ad gets no dislike callback.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean router, final boolean banner, final String posId, final String posName, final PlatformListener listener) {
        if (Utils.getActivity() == null) {
            return;
        }
        //使用默认模板中默认dislike弹出样式
        ad.setDislikeCallback(Utils.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // The same close event name is reported for feed ads too. The banner flag only
                // selects resetShowTime(false) with removeBanner, or resetShowTime(true) with
                // removeFeed.
                new AnalyticsEvent.EventBuilder("ad_banner_close").addParam("ID", posName).build().report();
                if (banner) {
                    AdManager.getInstance().resetShowTime(false);
                    removeBanner(posId, posName, true);
                } else {
                    AdManager.getInstance().resetShowTime(true);
                    removeFeed(posId, posName, true);
                }
                // onFinished runs after the removal on both branches, when a listener was given.
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Loads a full-screen video ad as the interstitial, at 1080 by 1920, oriented to match the
     * current activity. The loaded ad goes to addInterstitialAd with seq and the platform's
     * bidding price rather than to the object cache.
     */
    @Override
    public void loadInterstitialAd(final Platform platform, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final int imageWidthDp = 1080;
        final int imageHeightDp = 1920;

        // Stays vertical when there is no current activity, so the orientation check never
        // dereferences a null activity.
        boolean landscape = false;
        if (Utils.getActivity() != null) {
            if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                landscape = true;
            }
        }
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(imageWidthDp, imageHeightDp)
                .setImageAcceptedSize(imageWidthDp, imageHeightDp)
                .setOrientation(landscape ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL)
                .build();

        TTAdNative adNative = adManager.createAdNative(context);
        final long start = SystemClock.uptimeMillis();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onError(int i, String s) {
                reportError(i, s, posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            // Fill is reported before the request time here, the reverse of the order used for
            // splash, banner and feed.
            @Override
            public void onFullScreenVideoAdLoad(final TTFullScreenVideoAd ad) {
                new AnalyticsEvent.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdConfigManager.AdFormat.interstitial);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    // On show, success is dispatched first, then loadAdByType with eventImpression
                    // runs, then the impression report and finally the interstitialShow callback.
                    @Override
                    public void onAdShow() {
                        dispatchSuccess(AdConfigManager.AdFormat.interstitial, posId, posName);
                        loadAdByType(AdConfigManager.AdFormat.interstitial, posName, eventImpression);
                        reportAdImpression(posId, AdConfigManager.AdFormat.interstitial);
                        Utils.invokeCallback(CallbackNames.interstitialShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //视频素材的点击事件
                        reportExposure(AdConfigManager.AdFormat.interstitial, "union_ad_click", posName);
                        reportAdClick(posId, AdConfigManager.AdFormat.interstitial);
                    }

                    @Override
                    public void onAdClose() {
                        //广告关闭的回调
                        // 打点
                        dispatchClose(AdConfigManager.AdFormat.interstitial, posId, posName);
                        Utils.invokeCallback(CallbackNames.interstitialClose);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
                // The ad is stored with its bidding price before the listener is told, as with the
                // other formats.
                addInterstitialAd(posId, ad, seq, platform.biddingPrice);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }

            @Override
            public void onFullScreenVideoCached() {

            }
        });
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
    }

    /**
     * Tracks whether the current reward video has granted its reward; this one field is shared by
     * every reward ad this provider loads. onRewardVerify sets it and onAdClose clears it.
     */
    private boolean rewardVerified = false;
    /**
     * Requests a vertical reward video at 1080 by 1920, attaches interaction and download
     * listeners, and stores it with addRewardVideoAd along with seq and the bidding price.
     */
    @Override
    public void loadRewardVideoAd(final Platform platform, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final int imageWidthDp = 1080;
        final int imageHeightDp = 1920;
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidthDp, imageHeightDp)
                .setExpressViewAcceptedSize(imageWidthDp, imageHeightDp)
                .setUserID("123")//用户id,必传参数
                .setMediaExtra("media_extra")//附加参数，可选
                .setOrientation(TTAdConstant.VERTICAL)//必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                .build();

        final long start = SystemClock.uptimeMillis();
        TTAdNative adNative = adManager.createAdNative(context);
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }

            @Override
            public void onError(int i, String s) {
                reportError(i, s, posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                new AnalyticsEvent.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdConfigManager.AdFormat.rewardVideo);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // A skip fires rewardVideoSkip only if no reward was granted first; after
                    // onRewardVerify the skip is silent.
                    @Override
                    public void onSkippedVideo() {
                        if (!rewardVerified) {
                            Utils.invokeCallback(CallbackNames.rewardVideoSkip);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                        loadAdByType(AdConfigManager.AdFormat.rewardVideo, posName, eventImpression);
                        reportAdImpression(posId, AdConfigManager.AdFormat.rewardVideo);
                        Utils.invokeCallback(CallbackNames.rewardVideoShow);
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //视频素材的点击事件
                        reportExposure(AdConfigManager.AdFormat.rewardVideo, "union_ad_click", posName);
                        reportAdClick(posId, AdConfigManager.AdFormat.rewardVideo);
                    }

                    // rewardVerified is cleared before the close is dispatched, so the next reward
                    // video starts unverified.
                    @Override
                    public void onAdClose() {
                        //广告关闭的事件
                        rewardVerified = false;
                        dispatchClose(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                        Utils.invokeCallback(CallbackNames.rewardVideoClose);
                    }

                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {
                        // The custom code 10086 falls into the generic branch of reportError. It is
                        // reported as union_ad_error with ID "posName_10086_custom err,
                        // onVideoError".
                        reportError(10086, "custom err, onVideoError", posName);
                        dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    }

                    // Sets rewardVerified and fires rewardVideoComplete whatever values
                    // rewardVerify, rewardAmount and msg carry; none of them affect the outcome.
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int i2, String msg) {
                        rewardVerified = true;
                        // 奖励到账
                        new AnalyticsEvent.EventBuilder("union_ad_reward_done").addParam("ID", posName).build().report();
                        Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                    }
                });

                // Reward ads get the download listener regardless of interaction type, unlike the
                // other formats.
                ad.setDownloadListener(downloadListener);
                addRewardVideoAd(posId, ad, seq, platform.biddingPrice);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        });
    }

    /**
     * Requests one native express feed ad. Width and height arrive in pixels and are turned into
     * dp; when both are zero, the width is the full screen width and a height of 0 is sent. The ad
     * is cached under posId, and rendering and display happen later through showExpressAd and
     * onRenderSuccess.
     */
    @Override
    protected void loadFeedAd(final Platform platform, float width, float height, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;

        final float scale = context.getResources().getDisplayMetrics().density;

        // At 1080 px wide and density 2.75 this gives 392.7 + 0.5 = 393.2 dp. The value stays a
        // float, so the +0.5 adds half a dp instead of rounding.
        float feedWidthDp = context.getResources().getDisplayMetrics().widthPixels / scale + 0.5f;
        float feedHeightDp = 0;

        // One positive size is enough to replace both. At density 2, width 720 and height 0 give
        // 360.5 by 0.5 dp, so the zero side becomes 0.5 rather than 0. This path reads the
        // activity's density and needs a current activity.
        if (width > 0 || height > 0) {
            float scale2 = Utils.getActivity().getResources().getDisplayMetrics().density;
            float w = width / scale2;
            float h = height / scale2;
            feedWidthDp = w + 0.5f;
            feedHeightDp = h + 0.5f;
        }
        final float fFeedHeightDp = feedHeightDp;
        //创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(feedWidthDp, fFeedHeightDp) //期望模板广告view的size,单位dp
                .setAdCount(1)
                .build();

        final long start = SystemClock.uptimeMillis();
        TTAdNative adNative = adManager.createAdNative(context);
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                reportError(i, s, posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // As on the banner path, a null or empty list hands the platform back as failed.
                if (list == null || list.isEmpty()) {
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    return;
                }
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - start).build().report();
                new AnalyticsEvent.EventBuilder("union_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdConfigManager.AdFormat.feed);
                // ad is effectively final, which lets the render and dislike callbacks below refer
                // to it.
                TTNativeExpressAd ad = list.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        reportExposure(AdConfigManager.AdFormat.feed, "union_ad_click", posName);
                        reportAdClick(posId, AdConfigManager.AdFormat.feed);
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        new AnalyticsEvent.EventBuilder("union_ad_impression").addParam("ID", posName).build().report();
                        reportAdImpression(posId, AdConfigManager.AdFormat.feed);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // The ad that failed leaves the cache and the field, so the next show loads
                        // anew.
                        removeCachedObject(posId, ad);
                        currentExpressAd = null;
                        Utils.invokeCallback(CallbackNames.feedRenderFail);
                        dispatchFail(AdConfigManager.AdFormat.feed, posId, posName);
                    }

                    // On a render while feedRendered is false, the dislike and download listeners
                    // are bound. The view is then placed at 0, 0, which showFeedView turns into
                    // bottom-centred, and success is dispatched.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (!feedRendered) {
                            Utils.invokeCallback(CallbackNames.feedRenderSuccess);
                            bindDislike(ad, false, false, posId, posName, listener);

                            if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                                ad.setDownloadListener(downloadListener);
                            }

                            showFeedView(view, 0, 0, width, height);

                            dispatchSuccess(AdConfigManager.AdFormat.feed, posId, posName);
                        }
                    }
                });

                addCachedObject(posId, ad, seq);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        });
    }

    /**
     * When true, feed onRenderSuccess does nothing, so the view is not added and no success is
     * dispatched.
     */
    protected boolean feedRendered = false;

    /**
     * The feed ad being shown: set by showExpressAd and cleared when its render fails.
     */
    protected TTNativeExpressAd currentExpressAd;

    /**
     * Adds the rendered view to feedContainer and sizes the container. A positive feedX or feedY
     * removes the gravity and moves the container to those coordinates; otherwise it is centred at
     * the bottom. Width and height are multiplied by density: at density 3, 320 by 50 becomes
     * (int)(960+0.5)=960 by (int)(150+0.5)=150 px. The layout params must be
     * FrameLayout.LayoutParams, or the cast throws.
     */
    protected void showFeedView(View view, int feedX, int feedY, float originWidth, float originHeight) {
        if (feedContainer != null) {
            feedContainer.addView(view);

            // 1 转为dp，2手机尺寸适配
            if (feedX > 0 || feedY > 0) {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                feedContainer.setX(feedX);
                feedContainer.setY(feedY);
            } else {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER;
            }

            float scale2 = Utils.getActivity().getResources().getDisplayMetrics().density;
            float w = originWidth * scale2;
            float h = originHeight * scale2;
            feedContainer.getLayoutParams().width = (int) (w + 0.5f);
            feedContainer.getLayoutParams().height = (int) (h + 0.5f);
        }
    }
    /**
     * Shows the cached feed ad for posId. It clears feedContainer, takes the ad from the cache
     * into currentExpressAd and starts rendering; the view is added only later, in
     * onRenderSuccess.
     */
    protected void showExpressAd(String posId, int x, int y) {
        if (feedContainer != null) {
            feedContainer.removeAllViews();
        }

        currentExpressAd = (TTNativeExpressAd) takeCachedObject(posId, false);
        if (currentExpressAd != null) {
            // With nothing cached for posId, nothing renders and no failure is dispatched.
            currentExpressAd.render();
        }
    }

    /**
     * Logs code_msg_posName under TAG, then reports one analytics event chosen by code.
     */
    @Override
    public void reportError(int code, String msg, String posName) {
        Logger.logError(TAG, code + "_" + msg + "_" + posName);
        // Code -8 maps to union_ad_request_frequently and -11 to union_ad_cache_expired, each with
        // only posName as ID.
        if (code == -8) {
            new AnalyticsEvent.EventBuilder("union_ad_request_frequently").addParam("ID", posName).build().report();
        } else if (code == -11) {
            new AnalyticsEvent.EventBuilder("union_ad_cache_expired").addParam("ID", posName).build().report();
        } else {
            // Any other code packs posName, code and message into the ID: posName banner_a, code 5
            // and msg timeout give banner_a_5_timeout.
            new AnalyticsEvent.EventBuilder("union_ad_error").addParam("ID", posName + "_" + code + "_" + msg).build().report();
        }
    }

    @Override
    public void onAdEvent(String msg, String posName) {

    }

    /**
     * Returns the inherited unionPlatformName unchanged.
     */
    @Override
    protected String getPlatformName() {
        return unionPlatformName;
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {
    }
}
