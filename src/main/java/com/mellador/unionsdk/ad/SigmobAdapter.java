/*
 * Bridges the Sigmob WindAds SDK into the BaseAdProvider flow for rewarded video and interstitial
 * ads. Each load creates a fresh SDK ad object for the current Activity, attaches one listener
 * that handles both load and playback events, then calls loadAd. On fill the object is stored by
 * posId, and the show method later plays it if it is ready. Because playback events go to that
 * load-time listener, their dispatches use the posId and posName captured at load. A playing flag
 * shared by both formats makes canRequest refuse every request while an ad plays.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.sigmob.windad.interstitial.WindInterstitialAd;
import com.sigmob.windad.interstitial.WindInterstitialAdListener;
import com.sigmob.windad.interstitial.WindInterstitialAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

public class SigmobAdapter extends BaseAdProvider {

    @Override
    public void initSdk() {
        // The appId and appKey go to the SDK without an empty check, and startWithOptions receives
        // Utils.getActivity() rather than the application context.
        String appID = UnionSdkUtils.getInstance().getConfig().sigmob.appId;
        String appKey = UnionSdkUtils.getInstance().getConfig().sigmob.appKey;

        WindAds ads = WindAds.sharedAds();
        ads.startWithOptions(Utils.getActivity(), new WindAdOptions(appID, appKey, false));
    }

    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        return new AdConfigManager.AdFormat[]{
                AdConfigManager.AdFormat.rewardVideo,
                AdConfigManager.AdFormat.interstitial
        };
    }

    @Override
    protected String getPlatformName() {
        return sigmobPlatformName;
    }

    /**
     * Because splash, banner and feed loads do nothing here, no PlatformListener callback fires
     * for them.
     */
    @Override
    protected void loadSplashAd(Platform platform, PlatformListener listener, int seq) {

    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener listener, int seq) {

    }

    /**
     * Set when either format starts playing and cleared on its close or play error; while true,
     * canRequest returns false for every platform, round and format, e.g. no interstitial is
     * requested during a rewarded video.
     */
    private boolean playing = false;

    @Override
    protected boolean canRequest(Platform ad, int round, AdConfigManager.AdFormat format) {
        // The flag is checked before the base class, so a playing ad blocks requests whatever
        // super.canRequest would decide.
        if (playing) return false;
        return super.canRequest(ad, round, format);
    }

    @Override
    protected void loadRewardVideoAd(final Platform platform, final PlatformListener listener, final int sequence) {
        final long startTime = SystemClock.uptimeMillis();

        // Each load builds a new request and ad object for platform.posId, bound to the Activity
        // that is current at load time.
        WindRewardAdRequest request = new WindRewardAdRequest(platform.posId, "", null);
        final WindRewardedVideoAd rewardAd = new WindRewardedVideoAd(Utils.getActivity(), request);
        // The listener is set before loadAd below and stays on the object, so it receives both the
        // load outcome and later playback events.
        rewardAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            // Fill is taken from the preload success, not from the empty onVideoAdLoadSuccess; the
            // ad is stored by posId and the listener is told through onPlatformChanged.
            @Override
            public void onVideoAdPreLoadSuccess(String placementId) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                reportPlatformEvent(platform.posName, eventFill);
                reportAdFill(platform.posId, AdConfigManager.AdFormat.rewardVideo);
                addRewardVideoAd(platform.posId, rewardAd, sequence, platform.biddingPrice);

                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }

            // A preload failure does nothing here; only onVideoAdLoadError hands the platform back
            // through onPlatformSelected.
            @Override
            public void onVideoAdPreLoadFail(String placementId) {

            }

            @Override
            public void onVideoAdLoadSuccess(String placementId) {

            }

            @Override
            public void onVideoAdPlayStart(String placementId) {
                // Marks playback so canRequest blocks new requests until close or play error.
                playing = true;
                reportPlatformEvent(platform.posName, eventImpression);
                reportAdImpression(platform.posId, AdConfigManager.AdFormat.rewardVideo);
                // Dispatched with platform.posId and platform.posName from the load, not with the
                // arguments given to showRewardVideoAd.
                dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, platform.posId, platform.posName);
                Utils.invokeCallback(CallbackNames.rewardVideoShow);
            }

            @Override
            public void onVideoAdPlayEnd(String placementId) {

            }

            @Override
            public void onVideoAdClicked(String placementId) {
                reportExposure(AdConfigManager.AdFormat.rewardVideo, "sigmob_ad_click", platform.posName);
                reportAdClick(platform.posId, AdConfigManager.AdFormat.rewardVideo);
            }

            @Override
            public void onVideoAdClosed(WindRewardInfo windRewardInfo, String placementId) {
                // Cleared first so requests can resume; if the reward info says the video
                // completed, the reward event and rewardVideoComplete go out before
                // rewardVideoClose and dispatchClose.
                playing = false;
                if (windRewardInfo.isComplete()) {
                    new AnalyticsEvent.EventBuilder("sigmob_ad_reward_done")
                            .addParam("ID", platform.posName)
                            .build()
                            .report();
                    Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                }
                Utils.invokeCallback(CallbackNames.rewardVideoClose);
                dispatchClose(AdConfigManager.AdFormat.rewardVideo, platform.posId, platform.posName);
            }

            @Override
            public void onVideoAdLoadError(WindAdError windAdError, String placementId) {
                // Load time is reported for failures too, under the same event name as a fill.
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                // The SDK error's code and message go to reportError; the platform is then handed
                // back through onPlatformSelected.
                reportError(windAdError.getErrorCode(), windAdError.getMessage(), platform.posName);

                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onVideoAdPlayError(WindAdError windAdError, String placementId) {
                // A play error clears the flag, reports the error and ends the show through
                // dispatchFail, with no close callback to the script.
                playing = false;
                reportError(windAdError.getErrorCode(), windAdError.getMessage(), platform.posName);
                dispatchFail(AdConfigManager.AdFormat.rewardVideo, platform.posId, platform.posName);
            }
        });
        rewardAd.loadAd();
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, final String posId, final String posName) {
        // The stored object is the WindRewardedVideoAd created in loadRewardVideoAd, so its
        // listener from that load handles this display.
        final WindRewardedVideoAd rewardAd = (WindRewardedVideoAd) pollRewardVideoAd(posId);
        // Showing needs a stored ad, isReady() and a live Activity. If any is missing, the request
        // ends in dispatchFail instead.
        if (rewardAd != null && rewardAd.isReady() && Utils.getActivity() != null) {
            // Only the rewarded path reports a "sigmob_ad_show" event; showInterstitialAd shows
            // without one.
            new AnalyticsEvent.EventBuilder("sigmob_ad_show").addParam("ID", posName).build().report();
            // show uses the Activity that is current now, which may differ from the one the ad was
            // created with.
            rewardAd.show(Utils.getActivity(), null);
        } else {
            dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
        }
    }

    @Override
    protected void loadInterstitialAd(final Platform platform, final PlatformListener listener, final int sequence) {
        final long startTime = SystemClock.uptimeMillis();
        // As with rewarded video, a fresh interstitial object is built on each load for the
        // current Activity and posId.
        final WindInterstitialAd interstitialAd = new WindInterstitialAd(Utils.getActivity(),
                new WindInterstitialAdRequest(platform.posId, "", null));
        interstitialAd.setWindInterstitialAdListener(new WindInterstitialAdListener() {
            // Unlike the rewarded path, the interstitial is stored on onInterstitialAdLoadSuccess;
            // both preload callbacks below are empty.
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                reportPlatformEvent(platform.posName, eventFill);
                reportAdFill(platform.posId, AdConfigManager.AdFormat.interstitial);
                addInterstitialAd(platform.posId, interstitialAd, sequence, platform.biddingPrice);

                if (listener != null) {
                    listener.onPlatformChanged(platform, false);
                }
            }

            @Override
            public void onInterstitialAdPreLoadSuccess(String placementId) {

            }

            @Override
            public void onInterstitialAdPreLoadFail(String placementId) {

            }

            @Override
            public void onInterstitialAdPlayStart(String placementId) {
                // Same display sequence as the rewarded ad: set playing, report impression by
                // posName and posId, run dispatchSuccess, then the interstitialShow script
                // callback.
                playing = true;
                reportPlatformEvent(platform.posName, eventImpression);
                reportAdImpression(platform.posId, AdConfigManager.AdFormat.interstitial);
                dispatchSuccess(AdConfigManager.AdFormat.interstitial, platform.posId, platform.posName);
                Utils.invokeCallback(CallbackNames.interstitialShow);
            }

            @Override
            public void onInterstitialAdPlayEnd(String placementId) {

            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                reportExposure(AdConfigManager.AdFormat.interstitial, "sigmob_ad_click", platform.posName);
                reportAdClick(platform.posId, AdConfigManager.AdFormat.interstitial);
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                // Clearing playing here lets canRequest accept requests again; the script's close
                // callback precedes dispatchClose.
                playing = false;
                Utils.invokeCallback(CallbackNames.interstitialClose);
                dispatchClose(AdConfigManager.AdFormat.interstitial, platform.posId, platform.posName);
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError windAdError, String placementId) {
                // Timing and the error are reported, and the platform is handed back through
                // onPlatformSelected, as for a failed rewarded load.
                new AnalyticsEvent.EventBuilder("ad_click_request_time")
                        .addParam("ID", platform.posName)
                        .setValue(SystemClock.uptimeMillis() - startTime)
                        .build()
                        .report();
                reportError(windAdError.getErrorCode(), windAdError.getMessage(), platform.posName);

                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onInterstitialAdPlayError(WindAdError windAdError, String placementId) {
                // Playback failure clears playing and ends in dispatchFail with the posId and
                // posName captured at load.
                playing = false;
                reportError(windAdError.getErrorCode(), windAdError.getMessage(), platform.posName);
                dispatchFail(AdConfigManager.AdFormat.interstitial, platform.posId, platform.posName);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, final String posId, final String posName) {
        WindInterstitialAd interstitialAd = (WindInterstitialAd) pollInterstitialAd(posId);
        // Needs a stored ad, isReady() and a live Activity; otherwise the request ends in
        // dispatchFail.
        if (interstitialAd != null && interstitialAd.isReady() && Utils.getActivity() != null) {
            interstitialAd.show(Utils.getActivity(), null);
        } else {
            dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
        }
    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int seq) {

    }

    @Override
    public void onAdEvent(String msg, String posName) {

    }

    @Override
    public void reportError(int code, String msg, String posName) {
        // Code 500, msg "timeout" and posName "i1" log "500_timeout_i1" and report ID
        // "i1_500_timeout".
        Logger.logError("Sigmob", code + "_" + msg + "_" + posName);
        new AnalyticsEvent.EventBuilder("sigmob_ad_error")
                .addParam("ID", posName + "_" + code + "_" + msg)
                .build()
                .report();
    }

}
