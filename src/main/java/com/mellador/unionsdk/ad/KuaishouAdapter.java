/*
 * Serves Kuaishou reward videos and full-screen video interstitials through the Kuaishou ad SDK.
 * Each load builds a scene from the numeric posId and asks the SDK load manager. On success the
 * first ad in the list gets an interaction listener, is cached with its bidding price, and the
 * PlatformListener hears onPlatformChanged; on error the failure is reported and the platform is
 * handed back through onPlatformSelected. The show methods poll the cache, choose a landscape play
 * config when the activity is landscape, and play the ad only if it is still enabled. Play start,
 * play errors and page dismissal drive dispatchSuccess, dispatchFail and dispatchClose alongside
 * the game callbacks.
 */
package com.mellador.unionsdk.ad;

import android.content.res.Configuration;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.SdkConfig;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

public class KuaishouAdapter extends BaseAdProvider implements UnionAdCallback2 {

    @Override
    public void initSdk() {
        String appId = UnionSdkUtils.getInstance().getConfig().ks.appId;
        String appName = UnionSdkUtils.getInstance().getConfig().ks.appName;
        // TextUtils.isEmpty is true for null or empty strings, so a missing appId or appName
        // leaves the SDK uninitialised.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appName)) {
            return;
        }
        // Notifications are enabled and SDK debug mode is off.
        KsAdSDK.init(context, new SdkConfig.Builder()
                        .appId(appId)
                        .appName(appName)
                        .showNotification(true)
                        .debug(false)
                        .build()
        );
    }

    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        // Reward video and interstitial are the formats this adapter loads.
        return new AdConfigManager.AdFormat[]{AdConfigManager.AdFormat.rewardVideo, AdConfigManager.AdFormat.interstitial};
    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener platformListener, int index) {

    }

    @Override
    public void loadRewardVideoAd(final Platform platform, final PlatformListener listener, final int index) {
        String posId = platform.posId;
        final String posName = platform.posName;
        // posId must parse as a long to build the scene.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
        // Start time for the request duration that both onError and onRewardVideoAdLoad report.
        final long timeStart = SystemClock.uptimeMillis();
        KsAdSDK.getLoadManager().loadRewardVideoAd(scene, new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int i, String msg) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID",posName).setValue(SystemClock.uptimeMillis()-timeStart).build().report();
                // The error goes to analytics as posName_code_message before the platform is
                // handed back.
                reportError(i, msg, posName);
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> list) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID",posName).setValue(SystemClock.uptimeMillis()-timeStart).build().report();
                // A null or empty list reports only the request time: nothing is cached, and the
                // listener hears neither onPlatformChanged nor onPlatformSelected.
                if (list != null && list.size() > 0) {
                    new AnalyticsEvent.EventBuilder("ks_ad_fill").addParam("ID",posName).build().report();
                    reportAdFill(posId, AdConfigManager.AdFormat.rewardVideo);
                    // Only the first ad is used; its listener is attached before caching, so every
                    // later show reports through it.
                    list.get(0).setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onPageDismiss() {
                            // Here the script hears rewardVideoClose before dispatchClose, the
                            // reverse of the interstitial order.
                            Utils.invokeCallback(CallbackNames.rewardVideoClose);
                            // Closing the page ends in dispatchClose; in this class that
                            // calls onAdClose on the stored reward listener.
                            dispatchClose(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                            // The second code becomes the message with == appended: codes 1 and 2
                            // for posName main give main_1_2==.
                            reportError(i, i1 + "==", posName);
                            dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                        }

                        @Override
                        public void onVideoPlayEnd() {

                        }

                        @Override
                        public void onVideoPlayStart() {
                            // On play start the impression is reported before dispatchSuccess, and
                            // then the script hears rewardVideoShow.
                            loadAdByType(AdConfigManager.AdFormat.rewardVideo, posName, eventImpression);
                            reportAdImpression(posId, AdConfigManager.AdFormat.rewardVideo);
                            dispatchSuccess(AdConfigManager.AdFormat.rewardVideo, posId, posName);
                            Utils.invokeCallback(CallbackNames.rewardVideoShow);
                        }

                        @Override
                        public void onRewardVerify() {
                            // Reward completion is signalled here, not in onVideoPlayEnd.
                            new AnalyticsEvent.EventBuilder("ks_ad_reward_done").addParam("ID",posName).build().report();
                            Utils.invokeCallback(CallbackNames.rewardVideoComplete);
                        }

                        @Override
                        public void onVideoSkipToEnd(long l) {

                        }

                        @Override
                        public void onAdClicked() {
                            // Clicks are counted through reportExposure under the ks_ad_click name
                            // and through reportAdClick.
                            reportExposure(AdConfigManager.AdFormat.rewardVideo, "ks_ad_click", posName);
                            reportAdClick(posId, AdConfigManager.AdFormat.rewardVideo);
                        }

                        @Override
                        public void onRewardStepVerify(int i, int i1) {

                        }
                    });
                    // Cached under posId with the bidding price, which is where showRewardVideoAd
                    // looks for it.
                    addRewardVideoAd(posId, list.get(0), index, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }
            }
        });
    }

    @Override
    protected void loadSplashAd(Platform platform, PlatformListener platformListener, int index) {

    }

    /**
     * Both formats end at the stored listener's onAdClose; any other format does nothing.
     */
    @Override
    protected void dispatchClose(AdConfigManager.AdFormat adFormat, String posId, String posName) {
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
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener platformListener, int index) {

    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {
        // The cast matches the KsRewardVideoAd that loadRewardVideoAd cached under this posId.
        KsRewardVideoAd obj = (KsRewardVideoAd) pollRewardVideoAd(posId);
        KsVideoPlayConfig videoPlayConfig = null;
        // With no activity, or in portrait, the config stays null and null is passed to the show
        // call.
        if (Utils.getActivity() != null && Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(true)
                    .build();
        }
        // A missing or no longer enabled ad is not shown; the request goes to dispatchFail.
        if (obj != null && obj.isAdEnable()) {
            new AnalyticsEvent.EventBuilder("ks_ad_show").addParam("ID",posName).build().report();
            // Plays on the current activity; start, reward and close arrive through the listener
            // attached at load time.
            obj.showRewardVideoAd(Utils.getActivity(), videoPlayConfig);
        } else {
            dispatchFail(AdConfigManager.AdFormat.rewardVideo, posId, posName);
        }
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
        // The cast matches the KsFullScreenVideoAd that loadInterstitialAd cached.
        KsFullScreenVideoAd obj = (KsFullScreenVideoAd) pollInterstitialAd(posId);
        KsVideoPlayConfig videoPlayConfig = null;
        if (Utils.getActivity() != null && Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(true)
                    .build();
        }
        // Same rule as reward video: a missing or disabled full-screen ad goes to dispatchFail.
        if (obj != null && obj.isAdEnable()) {
            new AnalyticsEvent.EventBuilder("ks_ad_show").addParam("ID",posName).build().report();
            // Events from this play go to the interaction listener attached in loadInterstitialAd.
            obj.showFullScreenVideoAd(Utils.getActivity(), videoPlayConfig);
        } else {
            dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
        }
    }

    @Override
    public void onAdEvent(String errorMessage, String posName) {

    }

    @Override
    public void reportError(int errorCode, String errorMessage, String posName) {
        // Logs through Logger and reports ks_ad_error with posName_code_message.
        Logger.logError("快手", errorCode + "_" + errorMessage + "_" + posName);
        new AnalyticsEvent.EventBuilder("ks_ad_error").addParam("ID", posName + "_" + errorCode + "_" + errorMessage).build().report();
    }

    @Override
    protected String getPlatformName() {
        // Name constant from the base class.
        return ksPlatformName;
    }

    @Override
    public void loadInterstitialAd(final Platform platform, final PlatformListener listener, final int index) {
        // Final locals, because the SDK callbacks below read them.
        final String posId = platform.posId;
        final String posName = platform.posName;

        final long timeStart = SystemClock.uptimeMillis();
        // posId must parse as a long to build the scene.
        KsScene scene = new KsScene.Builder(Long.parseLong(posId)).build();
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int i, String msg) {
                // The error path reports the duration and the error, then hands the platform back.
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID",posName).setValue(SystemClock.uptimeMillis()-timeStart).build().report();
                reportError(i, msg, posName);
                if (listener != null) {
                    listener.onPlatformSelected(platform);
                }
            }

            @Override
            public void onRequestResult(int i) {

            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID",posName).setValue(SystemClock.uptimeMillis()-timeStart).build().report();
                // Same empty-list rule as reward video: nothing is cached and no listener is
                // called.
                if (list != null && list.size() > 0) {
                    new AnalyticsEvent.EventBuilder("ks_ad_fill").addParam("ID",posName).build().report();
                    reportAdFill(posId, AdConfigManager.AdFormat.interstitial);
                    list.get(0).setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onPageDismiss() {
                            // On dismissal, dispatchClose runs before the script hears
                            // interstitialClose.
                            dispatchClose(AdConfigManager.AdFormat.interstitial, posId, posName);
                            Utils.invokeCallback(CallbackNames.interstitialClose);
                        }

                        @Override
                        public void onVideoPlayError(int i, int i1) {
                            // A play error fails the interstitial show; the message is the second
                            // code followed by ==.
                            reportError(i, i1 + "==", posName);
                            dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
                        }

                        @Override
                        public void onVideoPlayEnd() {

                        }

                        @Override
                        public void onVideoPlayStart() {
                            // Impression first, then dispatchSuccess, then interstitialShow to the
                            // script.
                            loadAdByType(AdConfigManager.AdFormat.interstitial, posName, eventImpression);
                            reportAdImpression(posId, AdConfigManager.AdFormat.interstitial);
                            dispatchSuccess(AdConfigManager.AdFormat.interstitial, posId, posName);
                            Utils.invokeCallback(CallbackNames.interstitialShow);
                        }

                        @Override
                        public void onSkippedVideo() {

                        }

                        @Override
                        public void onAdClicked() {
                            // Clicks are counted as for reward video, but under the interstitial
                            // format.
                            reportExposure(AdConfigManager.AdFormat.interstitial, "ks_ad_click", posName);
                            reportAdClick(posId, AdConfigManager.AdFormat.interstitial);
                        }
                    });
                    // Cached under posId with the bidding price for showInterstitialAd to poll.
                    addInterstitialAd(posId, list.get(0), index, platform.biddingPrice);
                    if (listener != null) {
                        listener.onPlatformChanged(platform, false);
                    }
                }
            }
        });
    }
}
