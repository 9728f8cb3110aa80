/*
 * Show and remove paths for each ad format over the caches filled by CsjAdPlatform. Banner and
 * feed keep one held ad in a field: a repeated show reuses it and dispatches success at once.
 * Removing with show true destroys that ad and drops it from the cache, while show false only
 * hides the container so the ad can be shown again. Reward video and interstitial take a fresh ad
 * from the cache on every show, and an empty cache dispatches a failure.
 */
package com.mellador.unionsdk.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.Utils;

/**
 * Show paths that take ads loaded by CsjAdPlatform out of the caches. The listeners set at load
 * time report show, reward and close.
 */
public class CsjAdapter extends CsjAdPlatform {

    @Override
    public void showSplash(AdEventListener listener, String posId, String posName) {
        splashListener = listener;
        splashExposed = false;
        showCachedSplash(posId, posName);
    }

    @Override
    public void showBanner(AdEventListener listener, String posId, String posName) {
        bannerListener = listener;
        bannerExposed = false;
        bannerContainer.setVisibility(View.VISIBLE);
        // A banner kept by removeBanner(show false) is still held here, so it is shown again
        // without a new render.
        if (bannerAd == null) {
            bannerAd = (TTNativeExpressAd) takeCachedObject(posId, false);
            // With an empty cache nothing is rendered and no result is dispatched from this
            // method.
            if (bannerAd != null) {
                // 渲染成功后由加载时设置的监听加入bannerContainer
                bannerAd.render();
            }
        } else {
            dispatchSuccess(AdFormat.banner, posId, posName);
        }
    }

    @Override
    public void removeBanner(String posId, String posName, boolean show) {
        // The base class runs first for both values of show.
        super.removeBanner(posId, posName, show);
        if (show) {
            if (bannerAd != null) {
                removeCachedObject(posId, bannerAd);
                bannerAd.destroy();
                bannerAd = null;
            }
            bannerContainer.removeAllViews();
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {
        // The ad is taken out of the cache, so each ad is shown at most once and the next show
        // needs another load.
        TTRewardVideoAd ad = (TTRewardVideoAd) pollRewardVideoAd(posId);
        if (ad != null) {
            // The show event is reported before the ad is shown, and only when an ad was found.
            new AnalyticsEvent.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ad.showRewardVideoAd(Utils.getActivity());
        } else {
            dispatchFail(AdFormat.rewardVideo, posId, posName);
        }
    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
        TTFullScreenVideoAd ad = (TTFullScreenVideoAd) pollInterstitialAd(posId);
        if (ad != null) {
            new AnalyticsEvent.EventBuilder("union_ad_show").addParam("ID", posName).build().report();
            ad.showFullScreenVideoAd(Utils.getActivity());
        } else {
            dispatchFail(AdFormat.interstitial, posId, posName);
        }
    }

    @Override
    public void showFeed(AdEventListener listener, String posId, int x, int y, String posName) {
        feedContainer.setVisibility(View.VISIBLE);
        feedExposed = false;
        feedListener = listener;
        // Mirrors showBanner: only a feed that is not already held is loaded through
        // showExpressAd, which receives the offsets.
        if (currentExpressAd == null) {
            showExpressAd(posId, x, y);
        } else {
            dispatchSuccess(AdFormat.feed, posId, posName);
        }
    }

    @Override
    public void removeFeed(String posId, String posName, boolean show) {
        // True destroys the held feed and empties the container; false hides it and keeps
        // currentExpressAd for the next showFeed.
        if (show) {
            if (currentExpressAd != null) {
                removeCachedObject(posId, currentExpressAd);
                currentExpressAd.destroy();
                currentExpressAd = null;
            }
            feedContainer.removeAllViews();
        } else {
            feedContainer.setVisibility(View.GONE);
        }
    }
}
