/*
 * Bridges the Klevin SDK into the BaseAdProvider flow. initSdk starts the SDK from the configured
 * appId. The load methods request a single ad, report load time and fill, store the ad under its
 * string posId and tell the PlatformListener how the load went. The show methods take the stored
 * ad, wire its SDK callbacks to impression, click, close and fail dispatches plus script
 * callbacks, then show it. A load error calls onPlatformSelected, while a fill calls
 * onPlatformChanged(platform, false); errors from both loading and showing end in reportError.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.klevin.KlevinConfig;
import com.tencent.klevin.KlevinManager;
import com.tencent.klevin.ads.ad.InterstitialAd;
import com.tencent.klevin.ads.ad.InterstitialAdRequest;
import com.tencent.klevin.ads.ad.RewardAd;
import com.tencent.klevin.ads.ad.RewardAdRequest;
import com.tencent.klevin.listener.InitializationListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

/**
 * Adapter for the Klevin SDK. It handles rewarded video and interstitial only; the splash, banner,
 * feed and onAdEvent overrides do nothing. Each ad goes through two steps: a load* method loads
 * and stores it, then the matching show* method fetches it by posId and displays it.
 */
public class KleinAdapter extends BaseAdProvider {

    /**
     * Log tag passed to Logger.logError by reportError; the analytics event names use a lowercase
     * "klein" prefix instead.
     */
    private static final String TAG = "Klein";

    @Override
    public void initSdk() {
        String appId = UnionSdkUtils.getInstance().getConfig().klein.appId;

        // A null or empty appId leaves the SDK uninitialised, and nothing is logged.
        if (!TextUtils.isEmpty(appId)) {
            KlevinConfig.Builder builder = new KlevinConfig.Builder()
                    .appId(appId)
                    .debugMode(false)
                    // network types allowed for direct downloads
                    .directDownloadNetworkType(31);

            // Initialisation uses the context from Utils.getContext(); all three listener
            // callbacks are empty, so nothing here records whether init succeeded, and the load
            // methods do not check it.
            KlevinManager.init(Utils.getContext(), builder.build(), new InitializationListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(int code, String msg) {

                }

                @Override
                public void onIdentifier(boolean available, String identifier) {

                }
            });
        }
    }

    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        return new AdConfigManager.AdFormat[]{
                AdConfigManager.AdFormat.rewardVideo,
                AdConfigManager.AdFormat.interstitial
        };
    }

    @Override
    public void loadRewardVideoAd(Platform platform, final PlatformListener listener, final int sequence) {
        // Uptime in milliseconds, which does not jump with wall-clock changes; both load callbacks
        // report now minus this, e.g. a request started at 10000 that fills at 10850 reports 850.
        final long startTime = SystemClock.uptimeMillis();
        long posId = 0;
        // A null or non-numeric posId throws here; the stack trace is printed and posId stays 0.
        try {
            posId = Long.parseLong(platform.posId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With posId 0, from a failed parse or a configured "0", no request is made and neither
        // listener callback fires.
        if (posId != 0) {
            RewardAdRequest.Builder builder = new RewardAdRequest.Builder();
            // The posId is parsed a second time, which cannot throw because the first parse
            // already succeeded; the request asks for one auto-muted ad.
            builder.autoMute(true)
                    .setPosId(Long.parseLong(platform.posId))
                    .setAdCount(1);

            // Load callbacks arrive asynchronously; onVideoPrepared is empty, so the ad is stored
            // as soon as it loads, without waiting for its video.
            RewardAd.load(builder.build(), new RewardAd.RewardAdLoadListener() {
                @Override
                public void onAdLoadError(int code, String msg) {
                    // The same "ad_click_request_time" event, keyed by posName, times both failed
                    // and successful loads.
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", platform.posName)
                            .setValue(SystemClock.uptimeMillis() - startTime)
                            .build()
                            .report();
                    reportError(code, msg, platform.posName);

                    if (listener != null) {
                        // A load error hands the platform back through onPlatformSelected; the
                        // success branch calls onPlatformChanged instead.
                        listener.onPlatformSelected(platform);
                    }
                }

                @Override
                public void onAdLoaded(RewardAd rewardAd) {
                    new AnalyticsEvent.EventBuilder("ad_click_request_time")
                            .addParam("ID", platform.posName)
                            .setValue(SystemClock.uptimeMillis() - startTime)
                            .build()
                            .report();
                    // The fill is reported under two different keys: by posName as a platform
                    // event and by posId for the format.
                    reportPlatformEvent(platform.posName, eventFill);
                    reportAdFill(platform.posId, AdConfigManager.AdFormat.rewardVideo);
                    // The ad is stored under the string posId, which showRewardVideoAd later uses
                    // to fetch it.
                    addRewardVideoAd(platform.posId, rewardAd, sequence, platform.biddingPrice);

                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }

                @Override
                public void onVideoPrepared(RewardAd rewardAd) {

                }
            });
        }
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, final String posId, final String posName) {
        // The cast relies on loadRewardVideoAd having stored a RewardAd under this posId.
        final RewardAd rewardAd = (RewardAd) pollRewardVideoAd(posId);
        if (rewardAd != null) {
            // The show event is reported before the listener is attached and before show, so it
            // counts every attempt with a stored ad, including ones that later end in onAdError.
            new AnalyticsEvent.EventBuilder("klein_ad_show").addParam("ID", posName).build().report();

            // The listener is set on the stored ad just before show, so callbacks for this display
            // use the posId and posName passed to this method.
            rewardAd.setListener(new RewardAd.RewardAdListener() {
                @Override
                public void onAdShow() {
                    // On display the impression goes through loadAdByType with eventImpression and
                    // through reportAdImpression by posId, then dispatchSuccess runs before the
                    // script hears rewardVideoShow.
                    loadAdByType(AdConfigManager.AdFormat.rewardVideo, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.rewardVideo);
                    dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                    Utils.invokeCallback(CallbackNames.rewardVideoShow);
                }

                @Override
                public void onAdClick() {
                    // Clicks are reported twice: as a "klein_ad_click" exposure keyed by posName
                    // and through reportAdClick keyed by posId.
                    reportExposure(AdConfigManager.AdFormat.rewardVideo, "klein_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.rewardVideo);
                }

                @Override
                public void onAdClosed() {
                    // The script gets the close callback before dispatchClose runs.
                    Utils.invokeCallback(CallbackNames.rewardVideoClose);
                    dispatchClose(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }

                @Override
                public void onAdError(int code, String msg) {
                    reportError(code, msg, posName);
                    // A show error takes the same dispatchFail path as an empty slot does below.
                    dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                }

                @Override
                public void onReward() {
                    // The reward is signalled from onReward, not from the empty onVideoComplete;
                    // it reports "klein_ad_reward_done" and then sends rewardVideoComplete to the
                    // script.
                    new AnalyticsEvent.EventBuilder("klein_ad_reward_done")
                            .addParam("ID", posName)
                            .build()
                            .report();
                    Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                }

                @Override
                public void onVideoComplete() {

                }

                @Override
                public void onAdSkip() {

                }
            });
            // show is called only after setListener, so the display callbacks above reach this
            // listener.
            rewardAd.show();
        } else {
            dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
        }
    }

    @Override
    public void loadInterstitialAd(Platform platform, final PlatformListener listener, final int sequence) {
        final long startTime = SystemClock.uptimeMillis();
        // Unlike the rewarded path, posId is parsed without a try, so a null or non-numeric posId
        // throws NumberFormatException out of this method and no listener callback fires.
        long posId = Long.parseLong(platform.posId);
        InterstitialAdRequest.Builder builder = new InterstitialAdRequest.Builder();
        // One ad per request; the interstitial builder is not given autoMute.
        builder.setAdCount(1).setPosId(posId);

        InterstitialAd.load(builder.build(), new InterstitialAd.InterstitialAdLoadListener() {
            @Override
            public void onAdLoadError(int code, String msg) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                reportError(code, msg, platform.posName);

                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                reportPlatformEvent(platform.posName, eventFill);
                reportAdFill(platform.posId, AdConfigManager.AdFormat.interstitial);
                // Stored under the string posId, which showInterstitialAd passes to
                // pollInterstitialAd.
                addInterstitialAd(platform.posId, interstitialAd, sequence, platform.biddingPrice);

                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }
        });
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, final String posId, final String posName) {
        InterstitialAd interstitialAd = (InterstitialAd) pollInterstitialAd(posId);
        // When no interstitial is stored, nothing is shown and the failure is dispatched.
        if (interstitialAd != null) {
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onAdShow() {
                    // Same display sequence as the rewarded ad: impression via loadAdByType and
                    // reportAdImpression, then dispatchSuccess, then the interstitialShow script
                    // callback.
                    loadAdByType(AdConfigManager.AdFormat.interstitial, posName, eventImpression);
                    reportAdImpression(posId, AdConfigManager.AdFormat.interstitial);
                    dispatchSuccess(AdConfigManager.AdFormat.interstitial, posId, posName);
                    Utils.invokeCallback(CallbackNames.interstitialShow);
                }

                @Override
                public void onAdClick() {
                    reportExposure(AdConfigManager.AdFormat.interstitial, "klein_ad_click", posName);
                    reportAdClick(posId, AdConfigManager.AdFormat.interstitial);
                }

                @Override
                public void onAdClosed() {
                    // The script's close callback precedes dispatchClose here as well.
                    Utils.invokeCallback(CallbackNames.interstitialClose);
                    dispatchClose(AdConfigManager.AdFormat.interstitial, posId, posName);
                }

                @Override
                public void onAdError(int code, String msg) {
                    reportError(code, msg, posName);
                    dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
                }
            });
            // Here the show event is reported after the listener is attached, immediately before
            // show.
            new AnalyticsEvent.EventBuilder("klein_ad_show").addParam("ID", posName).build().report();
            interstitialAd.show();
        } else {
            dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
        }
    }

    /**
     * Because these loads do nothing, requests routed here never call the PlatformListener.
     */
    @Override
    protected void loadSplashAd(Platform platform, PlatformListener listener, int seq) {

    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener listener, int seq) {

    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int seq) {

    }

    @Override
    public void onAdEvent(String msg, String posName) {

    }

    @Override
    protected String getPlatformName() {
        // Identifies this adapter by kleinPlatformName.
        return kleinPlatformName;
    }

    /**
     * Called by both load and show error callbacks with the SDK's code and message; it logs the
     * error and reports a "klein_ad_error" event.
     */
    @Override
    public void reportError(int code, String msg, String posName) {
        // Code 1001, msg "no fill" and posName "r1" log "1001_no fill_r1" but report ID
        // "r1_1001_no fill", so the two orders differ.
        Logger.logError(TAG, code + "_" + msg + "_" + posName);
        new AnalyticsEvent.EventBuilder("klein_ad_error")
                .addParam("ID", posName + "_" + code + "_" + msg)
                .build()
                .report();
    }

}
