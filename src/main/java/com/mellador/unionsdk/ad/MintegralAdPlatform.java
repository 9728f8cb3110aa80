/*
 * Adapts the MBridge ad SDK to the base provider's load and show flow for rewarded video,
 * interstitial, banner and splash. onPlatformInit runs a bid request and stores its token and
 * prices on the Platform. The reward video and interstitial loads use the bid handler when that
 * token is non-empty and the plain handler otherwise, then pool the loaded handler and tell the
 * PlatformListener. The show methods take the pooled or cached object, check it and call the SDK,
 * whose listeners turn callbacks into analytics events, report* calls and dispatchSuccess,
 * dispatchFail or dispatchClose. Banners and splashes are built and cached unloaded and only load
 * when shown, inside the shared bannerContainer, splashContainer and contentContainer. Banner
 * state lives in fields shared by showBanner, removeBanner and the banner listener: the attached
 * view, its pending timeout, the request start time and the current position.
 */
package com.mellador.unionsdk.ad;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.mbridge.msdk.MBridgeSDK;
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler;
import com.mbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBBidRewardVideoHandler;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashLoadListener;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDKFactory;
import com.mbridge.msdk.out.RewardInfo;
import com.mbridge.msdk.out.RewardVideoListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter that serves rewarded video, interstitial, banner and splash through the MBridge SDK. In
 * this class every load failure, show failure, timeout and not-ready path calls dispatchFail, and
 * every impression calls dispatchSuccess. Real user clicks go only through reportExposure and
 * reportAdClick.
 */
public class MintegralAdPlatform extends BaseAdProvider {

    /**
     * Log tag, used only by onAdEvent.
     */
    private static final String TAG = "MTG";

    /**
     * At most one timeout is pending. It is cancelled by dispatchSuccess, by onLoadFailed and at the
     * start of each showBanner.
     */
    private Runnable bannerTimeoutTask;

    /**
     * The banner currently attached to bannerContainer. Null means none is attached, and only then
     * does showBanner take one from the cache.
     */
    private MBBannerView bannerView;

    /**
     * Uptime in milliseconds, set only by showBanner just before a cached banner's load(); both
     * banner timing events measure from it.
     */
    private long requestStartTime;

    /**
     * Set by showBanner and read by reportBannerStatus, so banner events carry the position last
     * played, not the one held by the firing listener.
     */
    private String currentPosId;
    /**
     * Paired with currentPosId; while it is null or empty, reportBannerStatus reports nothing.
     */
    private String currentPosName;

    /**
     * The view the MTG splash loads and shows into. It sits in splashContainer only while a splash
     * is up.
     */
    private FrameLayout splashView = new FrameLayout(context);

    @Override
    protected String getPlatformName() {
        return mtgPlatformName;
    }

    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        // A new array on each call; feed is not listed, which matches the empty loadFeedAd.
        return new AdConfigManager.AdFormat[] {
                AdConfigManager.AdFormat.rewardVideo,
                AdConfigManager.AdFormat.interstitial,
                AdConfigManager.AdFormat.banner,
                AdConfigManager.AdFormat.splash
        };
    }

    @Override
    public void initSdk() {
        // 初始化SDK
        String appId = UnionSdkUtils.getInstance().getConfig().mtg.appId;
        String appKey = UnionSdkUtils.getInstance().getConfig().mtg.appKey;
        // If either value is empty the SDK is not initialised and nothing is logged or reported;
        // the load methods in this class do not check for this.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
            MBridgeSDK sdk = MBridgeSDKFactory.getMBridgeSDK();
            // The SDK builds its own configuration map from the id and key, and that map is passed
            // with the context to init.
            Map<String, String> map = sdk.getMBConfigurationMap(appId, appKey);
            sdk.init(map, context);
        }
    }

    /**
     * Routed through the four-argument dispatchSuccess with report true, so a banner impression
     * also cancels its timeout and reports the elapsed load time.
     */
    @Override
    protected void dispatchSuccess(AdConfigManager.AdFormat adFormat, String posId, String posName) {
        dispatchSuccess(adFormat, posId, posName, true);
    }

    /**
     * Always forwards to the base dispatchSuccess first. For banners it also cancels the pending
     * load timeout and clears bannerListener, so a second call for the same banner reports no
     * timing. The timing event needs report true and a listener still set. For example, load() at
     * uptime 10000 and impression at 10850 reports 850.
     */
    protected void dispatchSuccess(AdConfigManager.AdFormat adFormat, String posId, String posName, boolean report) {
        super.dispatchSuccess(adFormat, posId, posName);
        if (adFormat == AdConfigManager.AdFormat.banner) {
            if (bannerTimeoutTask != null) {
                // Removing a callback that has already run is harmless; the field is not cleared,
                // so later calls simply remove it again.
                handler.removeCallbacks(bannerTimeoutTask);
            }
            // report is false only when showBanner reuses an already attached banner; the
            // three-argument form always passes true.
            if (bannerListener != null && report) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", posName)
                        .setValue(SystemClock.uptimeMillis() - requestStartTime)
                        .build()
                        .report();
            }
            bannerListener = null;
        }
    }

    @Override
    protected void dispatchFail(AdConfigManager.AdFormat adFormat, String posId, String posName) {
        // Unlike dispatchSuccess, this timing event does not need a listener, so every banner
        // failure reports it, load errors and timeouts alike; for example, load() at 10000 and a
        // timeout that runs at about 13000 report about 3000.
        if (adFormat == AdConfigManager.AdFormat.banner) {
            new AnalyticsEvent.EventBuilder("ad_click_request_time")
                .addParam("ID", posName)
                .setValue(SystemClock.uptimeMillis() - requestStartTime)
                .build()
                .report();
        }
        // The base failure path runs only after the timing event has been sent.
        super.dispatchFail(adFormat, posId, posName);
    }

    /**
     * true reports fill events and false reports impression events, both for the last played
     * position. Does nothing before the first showBanner sets currentPosName.
     */
    protected void reportBannerStatus(boolean filled) {
        if (TextUtils.isEmpty(currentPosName)) return;
        if (filled) {
            new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                    .addParam("ID", currentPosName)
                    .build()
                    .report();
            reportAdFill(currentPosId, AdConfigManager.AdFormat.banner);
        } else {
            new AnalyticsEvent.EventBuilder("mtg_ad_impression")
                    .addParam("ID", currentPosName)
                    .build()
                    .report();
            reportAdImpression(currentPosId, AdConfigManager.AdFormat.banner);
        }
    }

    @Override
    protected void loadBannerAd(final Platform platform, final PlatformListener listener, int seq) {
        // Here the banner is only created and cached; showBanner later does the SDK load and
        // reports the request.
        createBannerView(platform, listener, seq);
    }

    @Override
    protected boolean shouldReport(AdConfigManager.AdFormat adFormat) {
        // Returns false only for banner and splash; for those two formats this class calls
        // reportAdRequest itself, from showBanner and showSplash.
        if (adFormat == AdConfigManager.AdFormat.banner || adFormat == AdConfigManager.AdFormat.splash) return false;
        return true;
    }

    /**
     * Builds and caches a banner without loading it; load() is called only in showBanner.
     * Explicit bannerWidth and bannerHeight, both above zero, size the view and the container.
     * Otherwise the view is 60dp high; for example, density 2.75 gives Math.round(165.0) = 165 px.
     */
    private void createBannerView(final Platform platform, final PlatformListener listener, int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;
         // This local shadows the bannerView field, so the listener below uses
         // MintegralAdPlatform.this.bannerView to reach whichever banner is attached, not
         // necessarily this instance.
         final MBBannerView bannerView = new MBBannerView(context);

         if (bannerWidth>0&& bannerHeight>0) {
             // The int cast truncates the float sizes, so 320.9 becomes 320; the container is
             // resized to the same values.
             bannerView.setLayoutParams(new FrameLayout.LayoutParams((int) bannerWidth, (int) bannerHeight));
             bannerContainer.getLayoutParams().width = (int) bannerWidth;
             bannerContainer.getLayoutParams().height = (int) bannerHeight;
         } else {
             // Fallback sizing: in landscape the width wraps the content, in portrait it fills the
             // parent, and the container keeps its own size.
             float densityVal = Utils.getActivity().getResources().getDisplayMetrics().density;
             if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 屏幕旋转
                 bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, Math.round(60 * densityVal)));
             } else {
                 bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.round(60 * densityVal)));
             }
         }
        // The same orientation test as above chooses one of two BannerSize types for init, so the
        // size type matches the layout set earlier.
        if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 屏幕旋转
            bannerView.init(new BannerSize(4, 0, 0), "", posId);
        } else {
            bannerView.init(new BannerSize(3, 0, 0), "", posId);
        }
        bannerView.setAllowShowCloseBtn(true);
        bannerView.setRefreshTime(15);
         // Fail, click and close use the posId and posName captured here, while fill and
         // impression go through reportBannerStatus and so use currentPosId and currentPosName.
         bannerView.setBannerAdListener(new BannerAdListener() {
             @Override
             public void onLoadFailed(MBridgeIds mBridgeIds, String reason) {//失败event : 第三方平台加载失败时回调,失败原因reason
                 // Runs only while a banner is attached, so a failure that arrives after the
                 // timeout or removeBanner has released it does not dispatch a second failure.
                 if (MintegralAdPlatform.this.bannerView != null) {
                     if (bannerTimeoutTask != null) {
                         handler.removeCallbacks(bannerTimeoutTask);
                     }
                     onAdEvent(posName, reason);
                     // The view is released before the field is nulled and the container emptied,
                     // so showBanner's null check takes a fresh banner from the cache next time.
                     MintegralAdPlatform.this.bannerView.release();
                     MintegralAdPlatform.this.bannerView = null;
                     MintegralAdPlatform.this.bannerContainer.removeAllViews();
                     MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.banner, posId, posName);
                 }
             }

             @Override
             public void onLoadSuccessed(MBridgeIds mBridgeIds) {//成功event : 第三方平台加载成功时回调
                 // A successful load only reports fill; dispatchSuccess waits for the impression.
                 reportBannerStatus(true);
             }

             @Override
             public void onLogImpression(MBridgeIds mBridgeIds) { //展示event
                 // dispatchSuccess runs first so it cancels the timeout before the impression is
                 // reported.
                 MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.banner, posId, posName);
                 reportBannerStatus(false);
             }

             @Override
             public void onClick(MBridgeIds mBridgeIds) {//点击
                 // Clicks dispatch nothing and do not touch the pending timeout.
                 MintegralAdPlatform.this.reportExposure(AdConfigManager.AdFormat.banner, "mtg_ad_click", posName);
                 reportAdClick(posId, AdConfigManager.AdFormat.banner);
             }

             @Override
             public void onLeaveApp(MBridgeIds mBridgeIds) {

             }

             @Override
             public void showFullScreen(MBridgeIds mBridgeIds) {

             }

             @Override
             public void closeFullScreen(MBridgeIds mBridgeIds) {//全屏关闭event

             }

             // removeBanner with isCached true releases the view, removes it from the cache and
             // clears the container. Only after that is the listener told the banner finished.
             @Override
             public void onCloseBanner(MBridgeIds mBridgeIds) {//banner被关闭
                 AdManager.getInstance().resetShowTime(false);
                 new AnalyticsEvent.EventBuilder("ad_banner_close")
                         .addParam("ID", posName)
                         .build()
                         .report();
                 MintegralAdPlatform.this.removeBanner(posId, posName, true);
                 // onFinished goes to the PlatformListener given when the banner was created, not
                 // to the AdEventListener passed to showBanner.
                 listener.onFinished();
             }
         });

        // The view is cached under posId and stays there until removeBanner removes it.
        addCachedObject(posId, bannerView, seq);
        // The platform is reported as changed as soon as the unloaded banner is cached, before any
        // fill is known.
        listener.onPlatformChanged(platform, false);
    }

    @Override
    public void showBanner(final AdEventListener adEventListener, final String posId, final String posName) {
        // Cancelled first, so a timeout left over from an earlier showBanner cannot fail this new
        // request.
        if (bannerTimeoutTask != null) {
            handler.removeCallbacks(bannerTimeoutTask);
        }
        bannerListener = adEventListener;
        bannerExposed = false;
        bannerContainer.setVisibility(View.VISIBLE);

        // Set before the cache lookup, so reportBannerStatus uses this position even when an
        // attached banner is reused.
        currentPosId = posId;
        currentPosName = posName;
        if (bannerView == null) {
            // On a cache miss bannerView stays null and nothing follows: no request, no timeout
            // and no dispatch, though bannerListener is already set.
            bannerView = (MBBannerView) takeCachedObject(posId, false);
            if (bannerView != null) {
                // Emptying the container first leaves this banner as its only child.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView);
                // The start time is taken before load() so both timing events cover the whole SDK
                // load.
                requestStartTime = SystemClock.uptimeMillis();
                new AnalyticsEvent.EventBuilder("mtg_ad_request")
                        .addParam("ID", posName)
                        .build()
                        .report();
                reportAdRequest(posId, AdConfigManager.AdFormat.banner);
                bannerView.load();
                // 3秒内未加载完成则释放banner并按失败处理
                bannerTimeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        // The delayed task posts its work to the main handler, so the release and
                        // view removal run there.
                        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a banner that is still attached is failed; dispatchSuccess
                                // at impression cancels this task, and onLoadFailed or
                                // removeBanner clear the field.
                                if (MintegralAdPlatform.this.bannerView != null) {
                                    MintegralAdPlatform.this.bannerView.release();
                                    MintegralAdPlatform.this.bannerView = null;
                                    MintegralAdPlatform.this.bannerContainer.removeAllViews();
                                    MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.banner, posId, posName);
                                }
                            }
                        });
                    }
                };
                // The timeout counts 3000 ms from load().
                handler.postDelayed(bannerTimeoutTask, 3000);
            }
        } else {
            // report false skips the timing event; the already-attached banner only counts as a
            // new impression.
            dispatchSuccess(AdConfigManager.AdFormat.banner, posId, posName, false);
            reportBannerStatus(false);
        }
    }

    @Override
    public void removeBanner(String posId, String posName, boolean isCached) {
        super.removeBanner(posId, posName, isCached);
        // With isCached true the attached banner is destroyed, so the next showBanner takes a new
        // one from the cache. With false the container is only hidden and bannerView stays
        // attached, so the next showBanner reuses it through its else branch.
        if (isCached) {
            if (bannerView != null) {
                removeCachedObject(posId, bannerView);
                bannerView.release();
                bannerView = null;
            }
            // The container is emptied even when no banner was attached.
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlatformInit(final Platform platform, final PlatformListener listener) {
        CommonBidRequestParams params = new CommonBidRequestParams("", platform.posId);
        BidManager bidManager = new BidManager(params);
        // Start time for ad_bidding_time, whose elapsed milliseconds go into the ID string; for
        // example, posName reward_1 and 420 ms give reward_1_420.
        final long requestBiddingStart = SystemClock.uptimeMillis();
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String arg0) {
                // When the bid fails the listener gets onPlatformSelected instead of
                // onPlatformChanged, and the token stays empty.
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                // A null response is ignored, and the listener hears nothing for it.
                if (bidResponsed != null) {
                    new AnalyticsEvent.EventBuilder("ad_bidding_time")
                            .addParam("ID", platform.posName + "_" + (SystemClock.uptimeMillis() - requestBiddingStart))
                            .build()
                            .report();
                    // getPrice must return a numeric string; parseDouble throws
                    // NumberFormatException otherwise and NullPointerException for null.
                    double price = Double.parseDouble(bidResponsed.getPrice());
                    // "#.##" keeps at most two decimals and drops trailing zeros, so 1.5 becomes
                    // "1.5" and 1.234 becomes "1.23", with a point whatever the device's locale, so
                    // that parseDouble reads it back. The same string is used for both the event
                    // ID and originBiddingPrice.
                    DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                    new AnalyticsEvent.EventBuilder("ad_bidding_price")
                            .addParam("ID", platform.posName + "_" + decimalFormat.format(price))
                            .build()
                            .report();
                    // A win notice is sent for every non-null response.
                    bidResponsed.sendWinNotice(Utils.getActivity());
                    // A non-empty token stored here is what makes loadRewardVideoAd and
                    // loadInterstitialAd choose their bid handlers.
                    platform.mtgBiddingToken = bidResponsed.getBidToken();
                    // 原始金额保留两位小数
                    platform.originBiddingPrice = Double.parseDouble(decimalFormat.format(price));
                    // Scaled by 7 and truncated; for example, price 1.5 gives (int) 10.5 = 10, and
                    // this integer is what addRewardVideoAd and addInterstitialAd receive.
                    platform.biddingPrice = (int)(price * 7);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }
            }
        });
        new AnalyticsEvent.EventBuilder("ad_bidding_request").addParam("ID", platform.posName).build().report();
        // The token is cleared before bid(), so a failed or null bid leaves no token from an
        // earlier round and the loads fall back to the plain handlers.
        platform.mtgBiddingToken = "";
        bidManager.bid();
    }

    @Override
    public void loadRewardVideoAd(final Platform platform, final PlatformListener listener, int seq) {
        // The token and rounded price are read at call time, so a bid that lands after this call
        // does not change this load.
        loadRewardVideoAd(platform, listener, seq, platform.mtgBiddingToken, platform.originBiddingPrice);
    }

    private void loadRewardVideoAd(final Platform platform, final PlatformListener listener, final int seq, final String biddingResponseToken, final double bidPrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        // start feeds ad_click_request_time on both load success and load failure.
        final long start = SystemClock.uptimeMillis();
        // TextUtils.isEmpty is true for both null and empty tokens, and either one selects the
        // plain handler.
        if (!TextUtils.isEmpty(biddingResponseToken)) {
            final MBBidRewardVideoHandler bidRewardVideoHandler = new MBBidRewardVideoHandler(context, "", posId);
            bidRewardVideoHandler.playVideoMute(1);
            bidRewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportAdFill(posId, AdConfigManager.AdFormat.rewardVideo);
                    // The handler is pooled with the integer biddingPrice read at fill time, not
                    // the bidPrice captured at load.
                    addRewardVideoAd(posId, bidRewardVideoHandler, seq, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }

                @Override
                public void onVideoComplete(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("mtg_ad_reward_done").addParam("ID", posName).build().report();
                    Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                }

                @Override
                public void onShowFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }

                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onVideoLoadFail(MBridgeIds arg0, String arg1) {
                    // A load failure reports the error and the timing and hands the platform back
                    // through onPlatformSelected; dispatchFail is used only for failures at show
                    // time.
                    onAdEvent(posName, arg1);
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                }

                @Override
                public void onAdShow(MBridgeIds arg0) {
                    MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    MintegralAdPlatform.this.loadAdByType(AdConfigManager.AdFormat.rewardVideo, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.rewardVideo);
                    // bidPrice is the two-decimal originBiddingPrice printed as a double, so 2.0
                    // appears as reward_1_2.0 and 1.5 as reward_1_1.5.
                    new AnalyticsEvent.EventBuilder("ad_impression_price")
                            .addParam("ID", posName + "_" + bidPrice)
                            .build()
                            .report();
                    Utils.invokeCallback(CallbackNames.rewardVideoShow);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onAdClose(MBridgeIds arg0, RewardInfo arg1) {
                    // Closing goes through this class's dispatchClose override, which only
                    // notifies rewardVideoListener.
                    MintegralAdPlatform.this.dispatchClose(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    Utils.invokeCallback(CallbackNames.rewardVideoClose);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds arg0) {
                    MintegralAdPlatform.this.reportExposure(AdConfigManager.AdFormat.rewardVideo, "mtg_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.rewardVideo);
                }
            });
            // load is posted to the main handler, so it runs after this method returns, even when
            // this method is called on the main thread.
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    bidRewardVideoHandler.loadFromBid(biddingResponseToken);
                }
            });
        } else {
            // Plain path: the listener flow matches the bid branch, except that onAdShow sends no
            // ad_impression_price event.
            final MBRewardVideoHandler rewardVideoHandler = new MBRewardVideoHandler(context, "", posId);
            rewardVideoHandler.playVideoMute(1);
            rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
                @Override
                public void onVideoLoadSuccess(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportAdFill(posId, AdConfigManager.AdFormat.rewardVideo);
                    addRewardVideoAd(posId, rewardVideoHandler, seq, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }

                @Override
                public void onVideoComplete(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("mtg_ad_reward_done").addParam("ID", posName).build().report();
                    Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                }

                @Override
                public void onShowFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }

                @Override
                public void onLoadSuccess(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onVideoLoadFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                }

                @Override
                public void onAdShow(MBridgeIds arg0) {
                    MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    loadAdByType(AdConfigManager.AdFormat.rewardVideo, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.rewardVideo);
                    Utils.invokeCallback(CallbackNames.rewardVideoShow);
                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

                @Override
                public void onAdClose(MBridgeIds arg0, RewardInfo arg1) {
                    MintegralAdPlatform.this.dispatchClose(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    Utils.invokeCallback(CallbackNames.rewardVideoClose);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds arg0) {
                    MintegralAdPlatform.this.reportExposure(AdConfigManager.AdFormat.rewardVideo, "mtg_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.rewardVideo);
                }
            });
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    rewardVideoHandler.load();
                }
            });
        }
    }

    /**
     * With no pooled ad nothing is dispatched. A handler that is not ready goes to the
     * dispatchFail failure path. Bid handlers are checked with isBidReady and plain ones with
     * isReady; any other object type is ignored.
     */
    @Override
    protected void showRewardVideoAd(AdEventListener adEventListener, final String posId, final String posName) {
        Object adObject = pollRewardVideoAd(posId);
        if (adObject != null) {
            if (adObject instanceof MBRewardVideoHandler) {
                if (((MBRewardVideoHandler) adObject).isReady()) {
                    // mtg_ad_show is reported only for a ready handler, just before show.
                    new AnalyticsEvent.EventBuilder("mtg_ad_show").addParam("ID", posName).build().report();
                    ((MBRewardVideoHandler) adObject).show("1");
                } else {
                    dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }
            } else if (adObject instanceof MBBidRewardVideoHandler) {
                if (((MBBidRewardVideoHandler) adObject).isBidReady()) {
                    // The bid handler shows through showFromBid and the plain one through show,
                    // and both get the same argument.
                    new AnalyticsEvent.EventBuilder("mtg_ad_show").addParam("ID", posName).build().report();
                    ((MBBidRewardVideoHandler) adObject).showFromBid("1");
                } else {
                    dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }
            }
        }
    }

    @Override
    protected void dispatchClose(AdConfigManager.AdFormat adFormat, String posId, String posName) {
        // The base dispatchClose is not called; only interstitial and rewardVideo notify their
        // listener, and any other format does nothing.
        if (adFormat == AdConfigManager.AdFormat.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onAdClose(posId, posName);
            }
        } else if (adFormat == AdConfigManager.AdFormat.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdClose(posId, posName);
            }
        }
    }

    @Override
    public void loadInterstitialAd(final Platform platform, final PlatformListener listener, int seq) {
        // The token and price are chosen at call time, the same way as for rewarded video.
        loadInterstitialAd(platform, listener, seq, platform.mtgBiddingToken, platform.originBiddingPrice);
    }

    private void loadInterstitialAd(final Platform platform, final PlatformListener listener, int seq, final String biddingResponseToken, final double bidPrice) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        final long start = SystemClock.uptimeMillis();
        // Same structure as the reward video load: a non-empty token uses the bid handler and
        // loadFromBid, otherwise the plain handler and load().
        if (!TextUtils.isEmpty(biddingResponseToken)) {
            final MBBidInterstitialVideoHandler bidInterstitialVideoHandler = new MBBidInterstitialVideoHandler(context, "", posId);
            bidInterstitialVideoHandler.playVideoMute(1);
            bidInterstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onVideoLoadSuccess(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportAdFill(posId, AdConfigManager.AdFormat.interstitial);
                    addInterstitialAd(posId, bidInterstitialVideoHandler, seq, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }

                @Override
                public void onVideoLoadFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    // Here onPlatformSelected comes before the timing event, the reverse of the
                    // reward video order.
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                }

                @Override
                public void onAdShow(MBridgeIds arg0) {
                    MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.interstitial, posId, posName);
                    loadAdByType(AdConfigManager.AdFormat.interstitial, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.interstitial);
                    // Same price ID format as for rewarded video, for example inter_1_0.8.
                    new AnalyticsEvent.EventBuilder("ad_impression_price")
                            .addParam("ID", posName + "_" + bidPrice)
                            .build()
                            .report();
                    Utils.invokeCallback(CallbackNames.interstitialShow);
                }

                @Override
                public void onAdClose(MBridgeIds arg0, RewardInfo arg1) {
                    dispatchClose(AdConfigManager.AdFormat.interstitial, posId, posName);
                    Utils.invokeCallback(CallbackNames.interstitialClose);
                }

                @Override
                public void onLoadSuccess(MBridgeIds arg0) {

                }

                @Override
                public void onVideoComplete(MBridgeIds arg0) {

                }

                @Override
                public void onShowFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds arg0) {
                    reportExposure(AdConfigManager.AdFormat.interstitial, "mtg_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.interstitial);
                }

                @Override
                public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }

            });
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    bidInterstitialVideoHandler.loadFromBid(biddingResponseToken);
                }
            });
        } else {
            // Plain path; as with rewarded video, onAdShow sends no price event.
            final MBInterstitialVideoHandler interstitialVideoHandler = new MBInterstitialVideoHandler(context, "", posId);
            interstitialVideoHandler.playVideoMute(1);
            interstitialVideoHandler.setInterstitialVideoListener(new InterstitialVideoListener() {
                @Override
                public void onVideoLoadSuccess(MBridgeIds arg0) {
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                    new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    reportAdFill(posId, AdConfigManager.AdFormat.interstitial);
                    addInterstitialAd(posId, interstitialVideoHandler, seq, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }

                @Override
                public void onVideoLoadFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    if (listener != null) {
                        listener.onPlatformSelected(platform);
                    }
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", posName)
                            .setValue(SystemClock.uptimeMillis() - start)
                            .build()
                            .report();
                }

                @Override
                public void onAdShow(MBridgeIds arg0) {
                    MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.interstitial, posId, posName);
                    loadAdByType(AdConfigManager.AdFormat.interstitial, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.interstitial);
                    Utils.invokeCallback(CallbackNames.interstitialShow);
                }

                @Override
                public void onAdClose(MBridgeIds arg0, RewardInfo arg1) {
                    dispatchClose(AdConfigManager.AdFormat.interstitial, posId, posName);
                    Utils.invokeCallback(CallbackNames.interstitialClose);
                }

                @Override
                public void onLoadSuccess(MBridgeIds arg0) {

                }

                @Override
                public void onVideoComplete(MBridgeIds arg0) {

                }

                @Override
                public void onShowFail(MBridgeIds arg0, String arg1) {
                    onAdEvent(posName, arg1);
                    MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
                }

                @Override
                public void onVideoAdClicked(MBridgeIds arg0) {
                    reportExposure(AdConfigManager.AdFormat.interstitial, "mtg_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.interstitial);
                }

                @Override
                public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {

                }

                @Override
                public void onEndcardShow(MBridgeIds mBridgeIds) {

                }
            });
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    interstitialVideoHandler.load();
                }
            });
        }
    }

    /**
     * Returns quietly when the pool has no ad. A handler that is not ready goes to the
     * dispatchFail failure path.
     */
    @Override
    protected void showInterstitialAd(AdEventListener adEventListener, final String posId, final String posName) {
        Object adObject = pollInterstitialAd(posId);
        if (adObject == null) {
            return;
        }
        if (adObject instanceof MBInterstitialVideoHandler) {
            if (((MBInterstitialVideoHandler) adObject).isReady()) {
                // Interstitial show calls take no argument, unlike the reward video ones.
                new AnalyticsEvent.EventBuilder("mtg_ad_show").addParam("ID", posName).build().report();
                ((MBInterstitialVideoHandler) adObject).show();
            } else {
                dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
            }
        } else if (adObject instanceof MBBidInterstitialVideoHandler) {
            if (((MBBidInterstitialVideoHandler) adObject).isBidReady()) {
                new AnalyticsEvent.EventBuilder("mtg_ad_show").addParam("ID", posName).build().report();
                ((MBBidInterstitialVideoHandler) adObject).showFromBid();
            } else {
                dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
            }
        }

    }

    /**
     * Feed ads are not supported: nothing is loaded and the listener is never called.
     */
    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int seq) {

    }

    /**
     * The splash handler is built on the main thread and cached without loading; loadAndShow runs
     * only in showSplash. The platform is reported changed only after caching, inside the posted
     * task.
     */
    @Override
    protected void loadSplashAd(final Platform platform, final PlatformListener listener, final int seq) {
        final String posId = platform.posId;
        final String posName = platform.posName;
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Timing starts when the posted task runs, not when loadSplashAd was called.
                final long st = SystemClock.uptimeMillis();
                MBSplashHandler splashHandler = new MBSplashHandler("", posId);
                splashHandler.setLoadTimeOut(2);
                splashHandler.setSplashLoadListener(new MBSplashLoadListener() {
                    @Override
                    public void onLoadSuccessed(MBridgeIds arg0, int arg1) {
                        // This fires during showSplash's loadAndShow, so fill is reported only
                        // once the splash is being shown.
                        new AnalyticsEvent.EventBuilder("ad_click_request_time")
                                .addParam("ID", posName)
                                .setValue(SystemClock.uptimeMillis() - st)
                                .build()
                                .report();
                        new AnalyticsEvent.EventBuilder("mtg_ad_fill")
                                .addParam("ID", posName)
                                .build()
                                .report();
                        reportAdFill(posId, AdConfigManager.AdFormat.splash);
                        // splashView goes in first. Then splashContainer is removed and added
                        // back, so it has no old parent when added and ends up as the last,
                        // topmost child of contentContainer.
                        MintegralAdPlatform.this.splashContainer.addView(MintegralAdPlatform.this.splashView);
                        MintegralAdPlatform.this.contentContainer.removeView(MintegralAdPlatform.this.splashContainer);
                        MintegralAdPlatform.this.contentContainer.addView(MintegralAdPlatform.this.splashContainer);
                    }

                    @Override
                    public void onLoadFailed(MBridgeIds arg0, String arg1, int arg2) {
                        // No views have been attached yet on a load failure, so only the timing
                        // event, the error event and dispatchFail happen.
                        new AnalyticsEvent.EventBuilder("ad_click_request_time")
                                .addParam("ID", posName)
                                .setValue(SystemClock.uptimeMillis() - st)
                                .build()
                                .report();
                        onAdEvent(arg1, posName);
                        MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.splash, posId, posName);
                    }

                    @Override
                    public void isSupportZoomOut(MBridgeIds mBridgeIds, boolean b) {

                    }
                });
                splashHandler.setSplashShowListener(new MBSplashShowListener() {
                    @Override
                    public void onShowSuccessed(MBridgeIds arg0) {
                        // Impression, the show callback and dispatchSuccess all come from show
                        // success, not from load success.
                        new AnalyticsEvent.EventBuilder("mtg_ad_impression").addParam("ID", posName).build().report();
                        reportAdImpression(posId, AdConfigManager.AdFormat.splash);
                        Utils.invokeCallback(CallbackNames.splashShow);
                        MintegralAdPlatform.this.dispatchSuccess(AdConfigManager.AdFormat.splash, posId, posName);
                    }

                    @Override
                    public void onShowFailed(MBridgeIds arg0, String arg1) {
                        MintegralAdPlatform.this.dispatchFail(AdConfigManager.AdFormat.splash, posId, posName);
                        // Both show failure and dismiss empty splashView and detach it and the
                        // container from the screen.
                        MintegralAdPlatform.this.splashView.removeAllViews();
                        MintegralAdPlatform.this.splashContainer.removeView(MintegralAdPlatform.this.splashView);
                        MintegralAdPlatform.this.contentContainer.removeView(MintegralAdPlatform.this.splashContainer);
                    }

                    @Override
                    public void onAdClicked(MBridgeIds arg0) {
                        MintegralAdPlatform.this.reportExposure(AdConfigManager.AdFormat.splash, "mtg_ad_click", posName);
                        reportAdClick(posId, AdConfigManager.AdFormat.splash);
                    }

                    @Override
                    public void onDismiss(MBridgeIds arg0, int arg1) {
                        // Dismiss only fires splashClose and removes the views; it dispatches
                        // neither close nor success.
                        Utils.invokeCallback(CallbackNames.splashClose);
                        MintegralAdPlatform.this.splashView.removeAllViews();
                        MintegralAdPlatform.this.splashContainer.removeView(MintegralAdPlatform.this.splashView);
                        MintegralAdPlatform.this.contentContainer.removeView(MintegralAdPlatform.this.splashContainer);
                    }

                    @Override
                    public void onAdTick(MBridgeIds arg0, long arg1) {

                    }

                    @Override
                    public void onZoomOutPlayFinish(MBridgeIds mBridgeIds) {

                    }

                    @Override
                    public void onZoomOutPlayStart(MBridgeIds mBridgeIds) {

                    }
                });
                MintegralAdPlatform.this.addCachedObject(posId, splashHandler, seq);
                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        });

    }

    /**
     * Request events are reported before the cache is checked, so cache misses count as requests
     * and then go to dispatchFail.
     */
    @Override
    public void showSplash(AdEventListener adEventListener, String posId, String posName) {
        // splashListener and splashExposed are reset on every call, even when the cache turns out
        // to be empty.
        splashListener = adEventListener;
        splashExposed = false;
        new AnalyticsEvent.EventBuilder("mtg_ad_request")
                .addParam("ID", posName)
                .build()
                .report();
        reportAdRequest(posId, AdConfigManager.AdFormat.splash);
        MBSplashHandler splashHandler = (MBSplashHandler) pollCachedObject(posId);
        // Orientation is forced only in landscape, and a portrait device keeps the handler's
        // default; a null activity skips this step but the splash is still shown.
        if (splashHandler != null && Utils.getActivity() != null && Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            splashHandler.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        }
        if (splashHandler != null) {
            // Load and show happen in one call; fill, impression and failure then arrive through
            // the listeners set in loadSplashAd.
            splashHandler.loadAndShow(splashView);
        } else {
            dispatchFail(AdConfigManager.AdFormat.splash, posId, posName);
        }
    }

    @Override
    public void onAdEvent(String msg, String posName) {
        // The two strings are joined by an underscore in the order given, for both the log and the
        // event; for example, ("timeout", "splash_1") gives timeout_splash_1.
        Logger.logError(TAG, msg + "_" + posName);
        new AnalyticsEvent.EventBuilder("mtg_ad_error")
                .addParam("ID", msg + "_" + posName)
                .build()
                .report();
    }

    /**
     * Error codes are ignored here; nothing is logged or reported.
     */
    @Override
    public void reportError(int code, String msg, String posName) {

    }

}
