/*
 * Each load creates a com.qq.e ad object and parks it in adCache under its posId. The object's
 * load callback moves it into the base-class caches under the request's seq, with the bidding
 * price for interstitial and reward video. The PlatformListener then gets onPlatformChanged on
 * success or onPlatformSelected on failure. Later show, exposure, click and close callbacks
 * dispatch success, failure or close to the base class, report analytics events and call the
 * script through Utils.invokeCallback. Banner and feed views are held in fields and reused across
 * shows. Interstitial and reward video start their next load as soon as one is shown.
 */
package com.mellador.unionsdk.ad;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves splash, banner, interstitial, reward video and feed ads through the com.qq.e SDK. Each
 * load* method only loads an ad and stores it in the base-class caches. The matching show paths in
 * GdtAdapter and showFeed later take it from there.
 */
public class GdtAdPlatform extends BaseAdProvider implements UnionAdCallback2 {
    private PosInfo[] splashPosInfos;
    private PosInfo[] bannerPosInfos;
    private PosInfo[] interstitialPosInfos;
    private PosInfo[] rewardVideoPosInfos;

    /**
     * currentPosId and currentPosName are what reportBannerEvent reports under, so banner fills
     * and impressions go to the position being shown, not the one that loaded.
     */
    protected String currentPosId;
    protected String currentPosName;
    /**
     * Start of the pending banner request in SystemClock.uptimeMillis units. The banner branches
     * of dispatchSuccess and dispatchFail subtract it from the current time.
     */
    protected long requestTime;

    /**
     * The banner currently attached. A banner's onNoAD takes down the container only when its own
     * view is this one.
     */
    protected UnifiedBannerView bannerView;
    /**
     * The held feed. While it is non-null, showFeed reuses it without rendering again.
     */
    protected NativeExpressADView feedView;
    /**
     * onADClosed of any interstitial request destroys whatever this holds.
     */
    protected UnifiedInterstitialAD interstitialAd;

    /**
     * Holds an ad object only between its construction and its load callback, keyed by posId. The
     * callbacks read it back from here, then remove it. A second request for the same posId
     * replaces the pending entry.
     */
    protected HashMap<String, Object> adCache = new HashMap<>();

    /**
     * Stored by showFeed and read later by placeRenderedFeed once rendering finishes, because
     * render completes in a callback.
     */
    private int feedOffsetX, feedOffsetY;

    @Override
    public void initSdk() { // 初始化广点通SDK
        String appId = UnionSdkUtils.getInstance().getConfig().gdt.appId;
        if (!TextUtils.isEmpty(appId))
            GDTAdSdk.init(context, appId);
    }

    @Override
    protected AdFormat[] getAdTypes() {
        // All formats are served by this platform.
        return AdFormat.values();
    }

    @Override
    protected void dispatchSuccess(AdFormat format, String posId, String posName) {
        // The one-argument forms always report; the four-argument forms let callers leave out the
        // banner timing.
        dispatchSuccess(format, posId, posName, true);
    }

    /**
     * For banners, the load time (now minus requestTime) is reported only if a listener is pending
     * and report is true. With requestTime 1000 and success at 1350 the value is 350 ms. Clearing
     * bannerListener means a later success is not timed until showBanner sets a listener again.
     */
    protected void dispatchSuccess(AdFormat format, String posId, String posName, boolean report) {
        // The base-class dispatch always runs first; the banner extras follow.
        super.dispatchSuccess(format, posId, posName);
        if (format == AdFormat.banner) {
            if (bannerListener != null && report) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestTime).build().report();
            }
            bannerListener = null;
        }
    }

    @Override
    protected void dispatchFail(AdFormat format, String posId, String posName) {
        dispatchFail(format, posId, posName, true);
    }

    /**
     * Callers use this on no-fill and error paths as well. Banner timing uses the same requestTime
     * as dispatchSuccess.
     */
    protected void dispatchFail(AdFormat format, String posId, String posName, boolean report) {
        // Unlike success, a failure does not clear bannerListener.
        super.dispatchFail(format, posId, posName);
        if (format == AdFormat.banner && report) {
            new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - requestTime).build().report();
        }

    }

    /**
     * true reports a fill and false an impression. Does nothing until showBanner has set
     * currentPosName.
     */
    protected void reportBannerEvent(boolean filled) {
        if (TextUtils.isEmpty(currentPosName)) return;
        if (filled) {
            new AnalyticsEvent.EventBuilder("tsa_ad_fill").addParam("ID", currentPosName).build().report();
            reportAdFill(currentPosId, AdFormat.banner);
        } else {
            new AnalyticsEvent.EventBuilder("tsa_ad_impression").addParam("ID", currentPosName).build().report();
            reportAdImpression(currentPosId, AdFormat.banner);
        }
    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener listener, int seq) {
        String posId = platform.posId;
        String posName = platform.posName;
        // A one-element array lets the listener refer to the view it is being passed to, since the
        // view does not exist yet while the listener is built.
        final UnifiedBannerView[] view = new UnifiedBannerView[1];
        // The view goes into the cache under seq as soon as it is constructed, before any load
        // callback.
        addCachedObject(posId, view[0] = new UnifiedBannerView(Utils.getActivity(), posId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                // Drops this callback's own view from the cache. Only when that view is the
                // attached banner is it taken down and the pending show told of the failure.
                reportError(adError.getErrorCode(), adError.getErrorMsg(), posName);
                removeCachedObject(posId, view[0]);
                view[0].destroy();
                if (bannerView == view[0]) {
                    bannerView = null;
                    bannerContainer.removeAllViews();

                    dispatchFail(AdFormat.banner, posId, posName);
                }
            }

            @Override
            public void onADReceive() {
                // Reported under currentPosName and currentPosId, which showBanner sets, rather
                // than this load's posName.
                reportBannerEvent(true);
                // Success is dispatched for every receive, whether or not a show is pending. The
                // banner branch reports timing only when bannerListener is set.
                dispatchSuccess(AdFormat.banner, posId, posName);
            }

            @Override
            public void onADExposure() {
                reportBannerEvent(false);
            }

            @Override
            public void onADClosed() {
                // Banner close passes false here, while feed close passes true.
                AdManager.getInstance().resetShowTime(false);
                // With show true the subclass destroys the view and removes it from the cache.
                removeBanner(posId, posName, true);
                // The platform listener is told last, after the banner has been removed.
                if (listener != null) listener.onFinished();
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClicked() {
                reportExposure(AdFormat.banner, "tsa_ad_click", posName);
                reportAdClick(posId, AdFormat.banner);
            }
        }), seq);
        // The platform change is reported right after caching, without waiting for onADReceive or
        // onNoAD.
        listener.onPlatformChanged(platform, false);
    }

    @Override
    protected boolean shouldReport(AdFormat format) {
        // Banner is the only format for which this returns false.
        if (format == AdFormat.banner) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Keeps the banner at 6.4:1. With a configured size only the height counts: height 100 gives
     * 640 x 100, and the container's own layout params are resized to match. In landscape the
     * height is 60 dp: density 3 gives 1152 x 180 px. In portrait the width is the full screen
     * width: 1080 gives 1080 x 169.
     */
    protected FrameLayout.LayoutParams createBannerLayoutParams() {
        if (bannerWidth > 0 && bannerHeight > 0) {
            bannerContainer.getLayoutParams().width = Math.round(bannerHeight * 6.4f);
            bannerContainer.getLayoutParams().height = (int) bannerHeight;
            return new FrameLayout.LayoutParams(Math.round(bannerHeight * 6.4f), (int) bannerHeight);
        } else {
            Point size = new Point();
            Utils.getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            // The screen size is read in both branches but used only in portrait.
            if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
                float height = Utils.getActivity().getResources().getDisplayMetrics().density * 60;
                return new FrameLayout.LayoutParams(Math.round(height * 6.4f), (int) height);
            } else {
                return new FrameLayout.LayoutParams(size.x, Math.round(size.x / 6.4f));// Banner宽高比为6.4 : 1
            }
        }

    }

    @Override
    protected void loadSplashAd(Platform platform, PlatformListener listener, int seq) {
        String posId = platform.posId;
        String posName = platform.posName;
        // Each splash request times itself from its own startTime, unlike banners, which share
        // requestTime.
        long startTime = SystemClock.uptimeMillis();
        SplashAD ad = new SplashAD(Utils.getActivity(), posId, new SplashADListener() {
                    @Override
                    public void onADDismissed() {
                        // The close is passed to the script before any view work.
                        Utils.invokeCallback(CallbackNames.splashClose);
                        // The script is notified before this check, so it hears of the close even
                        // without containers.
                        if (contentContainer == null || splashContainer == null) return;
                        splashContainer.removeAllViews();
                        contentContainer.removeView(splashContainer);
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        reportError(error.getErrorCode(), error.getErrorMsg(), posName);
                        // The request time is reported for failures as well, so the metric covers
                        // both outcomes.
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                        // On failure the platform is handed back with onPlatformSelected; on
                        // success onPlatformChanged is used.
                        adCache.remove(posId);

                        // For splash the report flag changes nothing; only the base dispatch runs.
                        dispatchFail(AdFormat.splash, posId, posName);
                        if (listener != null) listener.onPlatformSelected(platform);
                    }

                    @Override
                    public void onADLoaded(long expireTimestamp) { //广告成功拉取时回调
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                        // Moves the loaded ad from the pending map into the cache, under this request's
                        // seq.
                        addCachedObject(posId, adCache.get(posId), seq);
                        adCache.remove(posId);

                        new AnalyticsEvent.EventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                        // Only a fill is reported on load. Success is dispatched later, in
                        // onADPresent, when the ad is actually shown.
                        reportAdFill(posId, AdFormat.splash);
                        if (listener != null) listener.onPlatformChanged(platform, false);
                    }

                    @Override
                    public void onADPresent() { //广告成功展示时回调
                        // Presenting reports the tsa_ad_impression event, while onADExposure
                        // reports tsa_ad_expose and counts the impression through
                        // reportAdImpression.
                        dispatchSuccess(AdFormat.splash, posId, posName);
                        new AnalyticsEvent.EventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                        Utils.invokeCallback(CallbackNames.splashShow);
                    }

                    @Override
                    public void onADClicked() {
                        reportExposure(AdFormat.splash, "tsa_ad_click", posName);
                        reportAdClick(posId, AdFormat.splash);
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                    }


                    @Override
                    public void onADExposure() {
                        new AnalyticsEvent.EventBuilder("tsa_ad_expose").addParam("ID", posName).build().report();
                        reportAdImpression(posId, AdFormat.splash);
                    }
                }, 3000
        );
        // Stored before fetchAdOnly starts the request, so the load callbacks can read the ad back
        // by posId.
        adCache.put(posId, ad);
        // Fetches without showing; the ad is shown later from the cache.
        ad.fetchAdOnly();
    }

    @Override
    public void loadInterstitialAd(Platform platform, PlatformListener listener, int seq) {
        String posId = platform.posId;
        String posName = platform.posName;
        long startTime = SystemClock.uptimeMillis();
        // The ad goes into adCache before loadFullScreenAD so that onADReceive can find it. If it
        // has been removed meanwhile, onADReceive reports the time and stops there.
        UnifiedInterstitialAD iad = new UnifiedInterstitialAD(Utils.getActivity(), posId, new UnifiedInterstitialADListener() {
            @Override
            public void onRenderFail() {
            }

            @Override
            public void onRenderSuccess() {
            }

            @Override
            public void onNoAD(AdError error) {
                reportError(error.getErrorCode(), error.getErrorMsg(), posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // After this removal a later onADReceive for this posId finds nothing and only
                // reports its time.
                adCache.remove(posId);
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onADReceive() {
                // Timed before the null check, so a receive whose ad has left adCache is still
                // measured.
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                UnifiedInterstitialAD iad = (UnifiedInterstitialAD) adCache.get(posId);
                if (iad == null) {
                    return;
                }
                // The media listener is attached before the ad enters the cache, so video errors
                // during a later show are already routed.
                iad.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                    }

                    @Override
                    public void onVideoLoading() {
                    }

                    @Override
                    public void onVideoReady(long l) {
                    }

                    @Override
                    public void onVideoStart() {
                    }

                    @Override
                    public void onVideoPause() {
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError(AdError error) {
                        reportError(error.getErrorCode(), error.getErrorMsg(), posName);
                        // A playback error during a show is reported as an interstitial failure,
                        // and the close path still runs separately.
                        dispatchFail(AdFormat.interstitial, posId, posName);
                    }

                    @Override
                    public void onVideoPageOpen() {
                    }

                    @Override
                    public void onVideoPageClose() {
                    }
                });
                // Cached with seq and the bidding price before leaving adCache.
                addInterstitialAd(posId, iad, seq, platform.biddingPrice);
                adCache.remove(posId);

                new AnalyticsEvent.EventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdFormat.interstitial);
                if (listener != null) listener.onPlatformChanged(platform, false);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClicked() {
                reportExposure(AdFormat.interstitial, "tsa_ad_click", posName);
                reportAdClick(posId, AdFormat.interstitial);
            }

            @Override
            public void onADExposure() {
                // Success is dispatched at exposure, not at receive.
                dispatchSuccess(AdFormat.interstitial, posId, posName);
                // A new interstitial load is triggered at impression time through loadAdByType.
                loadAdByType(AdFormat.interstitial, posName, eventImpression);
                reportAdImpression(posId, AdFormat.interstitial);
                Utils.invokeCallback(CallbackNames.interstitialShow);
            }

            @Override
            public void onADClosed() {
                // interstitialAd is the instance last shown by showInterstitialAd, not necessarily
                // this request's iad.
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                }
                // The base-class close comes before the script's close callback.
                dispatchClose(AdFormat.interstitial, posId, posName);
                Utils.invokeCallback(CallbackNames.interstitialClose);
            }
        });
        adCache.put(posId, iad);
        iad.loadFullScreenAD();
    }

    @Override
    public void loadRewardVideoAd(Platform platform, PlatformListener listener, int seq) {
        String posId = platform.posId;
        String posName = platform.posName;
        // Timing starts before the ad object is built, so construction time is included.
        long startTime = SystemClock.uptimeMillis();
        RewardVideoAD rewardVideoAD = new RewardVideoAD(Utils.getActivity(), posId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Reads the pending object for posId and files it in the reward cache with seq and
                // bidding price. The pending entry is then dropped.
                addRewardVideoAd(posId, adCache.get(posId), seq, platform.biddingPrice);
                adCache.remove(posId);

                new AnalyticsEvent.EventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdFormat.rewardVideo);
                if (listener != null) listener.onPlatformChanged(platform, false);
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() { // 日志上报
                // Success is dispatched when the ad shows, and the next load starts right after.
                dispatchSuccess(AdFormat.rewardVideo, posId, posName);
                // A new reward video load is triggered as soon as this one is shown.
                loadAdByType(AdFormat.rewardVideo, posName, eventImpression);
                Utils.invokeCallback(CallbackNames.rewardVideoShow);
            }

            @Override
            public void onADExpose() {
                // The expose event and the impression count are recorded separately from onADShow.
                new AnalyticsEvent.EventBuilder("tsa_ad_expose").addParam("ID", posName).build().report();
                reportAdImpression(posId, AdFormat.rewardVideo);
            }

            @Override
            public void onReward(Map<String, Object> map) {
                // The reward event is reported before the script's rewardVideoComplete callback.
                new AnalyticsEvent.EventBuilder("tsa_ad_reward_done").addParam("ID", posName).build().report();
                Utils.invokeCallback(CallbackNames.rewardVideoComplete);
            }

            @Override
            public void onADClick() {
                reportExposure(AdFormat.rewardVideo, "tsa_ad_click", posName);
                reportAdClick(posId, AdFormat.rewardVideo);
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onADClose() {
                // Close is dispatched to the base class before the script's rewardVideoClose
                // callback.
                dispatchClose(AdFormat.rewardVideo, posId, posName);
                Utils.invokeCallback(CallbackNames.rewardVideoClose);
            }

            @Override
            public void onError(AdError error) {
                reportError(error.getErrorCode(), error.getErrorMsg(), posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // Removal is guarded, so an error after onADLoad has already moved the ad does
                // nothing to the map.
                if (adCache != null && adCache.containsKey(posId)) {
                    adCache.remove(posId);
                }
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }
        }, false);
        adCache.put(posId, rewardVideoAD);
        rewardVideoAD.loadAD();
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
    }

    /**
     * Feed placement: if both offsets are ≤ 0 the container is pinned bottom-center. Otherwise
     * gravity is dropped and the container is placed at (x, y). (0, 0) is bottom-center, (0, 200)
     * is x 0, y 200, and (-5, 10) is x -5, y 10.
     */
    protected void placeRenderedFeed(String posId, String posName) {
        // Success is dispatched before placement, for every rendered feed.
        dispatchSuccess(AdFormat.feed, posId, posName);
        if (feedContainer != null) {
            if (feedOffsetX <= 0 && feedOffsetY <= 0) {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                feedContainer.setX(feedOffsetX);
                feedContainer.setY(feedOffsetY);
            }
        }
    }

    /**
     * Overload used when rendering fails; it only forwards to dispatchFail.
     */
    protected void dispatchFeedFail(String posId, String posName) {
        dispatchFail(AdFormat.feed, posId, posName);
    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int seq) {
        String posId = platform.posId;
        String posName = platform.posName;
        // Without a positive width and height, the ad asks for full width and wrapped height.
        ADSize adSize = new ADSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (width > 0 && height > 0) {
            float density = Utils.getActivity().getResources().getDisplayMetrics().density;
            // Pixels become dp, rounded to nearest: width 600 at density 3 gives (int)(200 + 0.5)
            // = 200, and height 301 gives (int)(100.33 + 0.5) = 100.
            adSize = new ADSize((int) (width / density + 0.5f), (int) (height / density + 0.5f));
        }
        long startTime = SystemClock.uptimeMillis();
        NativeExpressAD nativeExpressAD = new NativeExpressAD(context, adSize, posId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // The request time is reported before the list is checked, so empty results are
                // timed too.
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // A null or empty list ends here with no fill reported, and the listener is told
                // the platform failed.
                if (list == null) {
                    if (listener != null) listener.onPlatformSelected(platform);
                    return;
                }
                if (list.size() <= 0) {
                    if (listener != null) listener.onPlatformSelected(platform);
                    return;
                }
                new AnalyticsEvent.EventBuilder("tsa_ad_fill").addParam("ID", posName).build().report();
                reportAdFill(posId, AdFormat.feed);
                // Only the first view is cached; loadAD(1) requests a single ad.
                addCachedObject(posId, list.get(0), seq);
                // The platform change is reported only after the view is cached.
                if (listener != null) listener.onPlatformChanged(platform, false);
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                // The view that failed leaves the cache and the field, so the next show loads
                // anew.
                removeCachedObject(posId, nativeExpressADView);
                feedView = null;
                dispatchFeedFail(posId, posName);
                Utils.invokeCallback(CallbackNames.feedRenderFail);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // Rendering is started from showFeed, so the view is attached only once it has
                // rendered.
                feedContainer.addView(nativeExpressADView);
                // Placement runs only after the view is in the container.
                placeRenderedFeed(posId, posName);
                Utils.invokeCallback(CallbackNames.feedRenderSuccess);
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                // The exposure callback reports both the event and the impression count.
                new AnalyticsEvent.EventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
                reportAdImpression(posId, AdFormat.feed);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                reportExposure(AdFormat.feed, "tsa_ad_click", posName);
                reportAdClick(posId, AdFormat.feed);
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Closing destroys the view and removes it from the cache before the show time is
                // reset.
                GdtAdPlatform.this.removeFeed(posId, posName, true);
                AdManager.getInstance().resetShowTime(true);
                // The platform listener is told after the show time is reset.
                if (listener != null) listener.onFinished();
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError error) {
                reportError(error.getErrorCode(), error.getErrorMsg(), posName);
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", posName).setValue(SystemClock.uptimeMillis() - startTime).build().report();
                // On no ad only the platform listener hears of it; no feed failure is dispatched
                // from here.
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }
        });

        // Video options must be set before loadAD to apply to this request.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) // 自动播放时为静音
                .setDetailPageMuted(true) // 详情页静音
                .build());
        // Requests a single ad.
        nativeExpressAD.loadAD(1);
    }

    @Override
    public void showFeed(AdEventListener listener, String posId, int x, int y, String posName) {
        // The offsets are stored before anything else because placement may happen later in
        // onRenderSuccess.
        feedContainer.setVisibility(View.VISIBLE);
        feedExposed = false;
        this.feedListener = listener;
        this.feedOffsetX = x;
        this.feedOffsetY = y;
        if (feedView == null) {
            // Takes a new ad from the cache only when none is held. With an empty cache nothing is
            // rendered and no result is dispatched here.
            feedView = (NativeExpressADView) takeCachedObject(posId, false);
            if (feedView != null) {
                // The container is cleared first so the render callback adds the only view in it.
                feedContainer.removeAllViews();
                // Rendering is asynchronous. onRenderSuccess or onRenderFail finishes the show.
                feedView.render();
            }
        } else {
            // A held feed is already rendered, so success, placement and the impression event are
            // done here directly, with the same placement rule as placeRenderedFeed.
            dispatchSuccess(AdFormat.feed, posId, posName);
            if (feedOffsetX <= 0 && feedOffsetY <= 0) {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                ((FrameLayout.LayoutParams) feedContainer.getLayoutParams()).gravity = Gravity.NO_GRAVITY;
                feedContainer.setX(feedOffsetX);
                feedContainer.setY(feedOffsetY);
            }
            // Only the analytics event is reported for a reused feed, not reportAdImpression.
            new AnalyticsEvent.EventBuilder("tsa_ad_impression").addParam("ID", posName).build().report();
        }
    }

    @Override
    public void removeFeed(String posId, String posName, boolean show) {
        // True destroys the held feed and drops it from the cache; false only hides the container
        // and keeps feedView for the next showFeed.
        if (show) {
            if (feedView != null) {
                removeCachedObject(posId, feedView);
                feedView.destroy();
                feedView = null;
            }
            feedContainer.removeAllViews();
        } else {
            feedContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getPlatformName() {
        return tsaPlatformName;
    }

    @Override
    public void reportError(int errorCode, String error, String posName) {
        // Every error is logged first, then exactly one analytics event is reported.
        Logger.logError("广点通", errorCode + "_" + error + "_" + posName);
        // 5012 and 5013 get their own events. GdtAdapter reuses 5012 for an expired cached
        // reward video.
        if (errorCode == 5012) {
            new AnalyticsEvent.EventBuilder("tsa_ad_cache_expired").addParam("ID", posName).build().report();
        } else if (errorCode == 5013) {
            new AnalyticsEvent.EventBuilder("tsa_ad_request_frequently").addParam("ID", posName).build().report();
        } else {
            // Other codes carry the details in the ID: posName "main", code 100 and error "e" give
            // "main_100_e".
            new AnalyticsEvent.EventBuilder("tsa_ad_error").addParam("ID", posName + "_" + errorCode + "_" + error).build().report();
        }
    }

    @Override
    public void onAdEvent(String msg, String posName) {

    }
}
