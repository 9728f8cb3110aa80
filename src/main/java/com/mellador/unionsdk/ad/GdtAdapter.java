/*
 * Shows GDT ads that GdtAdPlatform has already loaded and cached. Each show method takes the ad
 * object for its position from a cache, sends a tsa_ad_request or tsa_ad_show analytics event, and
 * then shows the ad or dispatches a failure. The banner is kept in the single bannerView field:
 * the first showBanner takes a cached UnifiedBannerView, attaches it and loads it, and later calls
 * while it is held only dispatch success again. removeBanner with show true destroys that view so
 * the next showBanner takes a fresh one, while show false only hides the container and keeps the
 * banner.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.Utils;

/**
 * Show paths that take ads loaded by GdtAdPlatform out of the caches.
 */
public class GdtAdapter extends GdtAdPlatform {

    @Override
    public void showBanner(AdEventListener listener, String posId, String posName) {
        bannerListener = listener;
        // bannerExposed is reset on every call, so each show starts as not yet exposed.
        bannerExposed = false;
        currentPosId = posId;
        currentPosName = posName;
        bannerContainer.setVisibility(View.VISIBLE);
        // With no banner held, one is taken from the cache. If the cache is empty, nothing loads
        // and nothing is dispatched from this method.
        if (bannerView == null) {
            bannerView = (UnifiedBannerView) takeCachedObject(posId, false);
            if (bannerView != null) {
                // Clearing the container first leaves it holding only this banner.
                bannerContainer.removeAllViews();
                bannerContainer.addView(bannerView, createBannerLayoutParams());
                // Set right before loadAD so dispatchSuccess measures load time only.
                requestTime = SystemClock.uptimeMillis();
                new AnalyticsEvent.EventBuilder("tsa_ad_request").addParam("ID", posName).build().report();
                reportAdRequest(posId, AdFormat.banner);
                bannerView.loadAD();
            }
        } else {
            // A banner that is already held is not reloaded. The container was made visible above,
            // and success is dispatched straight away.
            dispatchSuccess(AdFormat.banner, posId, posName, false);
            reportBannerEvent(false);
        }
    }

    @Override
    public void removeBanner(String posId, String posName, boolean show) {
        // The parent class runs first. With show true the held banner leaves the cache and is
        // destroyed, and its field is nulled. With show false the banner stays held, so the next
        // showBanner takes the else branch.
        super.removeBanner(posId, posName, show);
        if (show) {
            if (bannerView != null) {
                removeCachedObject(posId, bannerView);
                bannerView.destroy();
                bannerView = null;
            }
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void dispatchClose(AdFormat format, String posId, String posName) {
        // Only interstitial and reward video have close listeners here. Other formats, or a null
        // listener, are ignored.
        if (format == AdFormat.interstitial) {
            if (interstitialListener != null) {
                interstitialListener.onAdClose(posId, posName);
            }
        } else if (format == AdFormat.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdClose(posId, posName);
            }
        }
    }

    @Override
    public void showSplash(AdEventListener listener, String posId, String posName) {
        splashListener = listener;
        splashExposed = false;
        // With no cached splash, nothing is shown and no failure is dispatched.
        SplashAD splashAD = (SplashAD) pollCachedObject(posId);
        if (splashAD != null) {
            // A view can have only one parent and addView throws if it already has one. Removing
            // first makes re-adding safe, and it also brings the splash to the top.
            contentContainer.removeView(splashContainer);
            contentContainer.addView(splashContainer);
            splashAD.showAd(splashContainer); // 展示广告
        }
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {
        RewardVideoAD rewardVideoAD = (RewardVideoAD) pollRewardVideoAd(posId);
        // An ad already shown is treated the same as no ad.
        if (rewardVideoAD != null && !rewardVideoAD.hasShown()) {
            // Expiry is compared on the elapsedRealtime clock, while showBanner times loads with
            // uptimeMillis.
            long currentTime = SystemClock.elapsedRealtime();
            // Keeps a 1000 ms margin. With expiry at 50000 and now at 49200, 49200 < 49000 is
            // false, so the ad counts as expired.
            boolean delayExpire = currentTime < (rewardVideoAD.getExpireTimestamp() - 1000);
            if (delayExpire) { //广告未过期
                new AnalyticsEvent.EventBuilder("tsa_ad_show").addParam("ID", posName).build().report();
                rewardVideoAD.showAD();
            } else {
                reportError(5012, "激励视频缓存过期", posName);
                dispatchFail(AdFormat.rewardVideo, posId, posName);
            }
        } else {
            // No cached ad, or an ad already shown, fails without an error report. An expired ad
            // also reports code 5012.
            dispatchFail(AdFormat.rewardVideo, posId, posName);
        }
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
        // Stored in the field so that onADClosed can destroy it. With nothing cached, no show
        // happens and the failure is dispatched, as for reward video.
        interstitialAd = (UnifiedInterstitialAD) pollInterstitialAd(posId);
        if (interstitialAd != null) {
            new AnalyticsEvent.EventBuilder("tsa_ad_show").addParam("ID", posName).build().report();
            // The ad is shown full screen over the activity held by Utils.
            interstitialAd.showFullScreenAD(Utils.getActivity());
        } else {
            dispatchFail(AdFormat.interstitial, posId, posName);
        }
    }
}
