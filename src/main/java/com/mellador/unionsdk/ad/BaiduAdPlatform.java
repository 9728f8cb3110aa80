/*
 * Connects Baidu ads to the shared provider base class, for reward video and interstitial
 * (full-screen video) only; the feed, banner and splash loaders do nothing. Each load builds one
 * Baidu ad object and keeps it in a per-position pending list. The ad's own listener then moves it
 * into the base-class pool when it loads, or drops it and tells the caller when it fails. Showing
 * takes an ad from that pool and plays it only if Baidu reports it ready. A playing flag shared by
 * both formats is set on show and cleared on close, and blocks new requests while it is set.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BaiduAdPlatform extends BaseAdProvider {

  /**
   * Keyed by posId. Each list holds ads whose load has started but not yet finished; the lists are
   * synchronized wrappers.
   */
  private HashMap<String, List<RewardVideoAd>> pendingRewardVideoAds = new HashMap<>();
  private HashMap<String, List<FullScreenVideoAd>> pendingInterstitialAds = new HashMap<>();

  @Override protected void loadFeedAd(final Platform platform, float width, float height,
      final PlatformListener listener, int seq) {
    // 暂不支持
  }

  @Override
  protected void loadBannerAd(Platform platform, PlatformListener listener, int seq) {

  }

  @Override
  protected void loadSplashAd(Platform platform, PlatformListener listener, int seq) {

  }

  @Override
  public void initSdk() {
    // With no Baidu appId configured, the SDK is not initialized and no permission settings are
    // applied.
    String appId = UnionSdkUtils.getInstance().getConfig().baidu.appId;
    if (!TextUtils.isEmpty(appId)) {
      BDAdConfig bdAdConfig = new BDAdConfig.Builder().setAppName(getAppName(context))
          .setAppsid(appId)
          .build(context.getApplicationContext());
      bdAdConfig.init();
      MobadsPermissionSettings.setPermissionReadDeviceID(true);
      MobadsPermissionSettings.setPermissionLocation(true);
      MobadsPermissionSettings.setPermissionStorage(true);
      MobadsPermissionSettings.setPermissionAppList(true);
    }
  }

  /**
   * The two formats this adapter serves, matching the two working loaders below.
   */
  @Override protected AdFormat[] getAdTypes() {
    return new AdFormat[] {AdFormat.rewardVideo, AdFormat.interstitial};
  }

  /**
   * Reads the app label from its string resource. Any exception yields "", for example when
   * labelRes is 0 and getString throws.
   */
  public static String getAppName(Context context) {
    String name = "";
    try {
      int stringId = context.getApplicationInfo().labelRes;
      name = context.getString(stringId);
    }catch (Exception e){
      name = "";
    }

    return name;
  }

  /**
   * One flag covers both formats, so a playing interstitial also blocks reward video requests.
   */
  private boolean playing = false;

  @Override
  protected boolean canRequest(Platform platform, int seq, AdFormat format) {
    // 广告播放中不再请求
    if (playing) {
      return false;
    }

    return super.canRequest(platform, seq, format);
  }

  @Override
  public void loadRewardVideoAd(final Platform platform, final PlatformListener listener,
      final int seq) {
    // The list for a posId is created on its first load and reused after that.
    if (!pendingRewardVideoAds.containsKey(platform.posId)) {
      pendingRewardVideoAds.put(platform.posId, Collections.synchronizedList(new ArrayList<RewardVideoAd>()));
    }

    // The same start time measures latency for both the loaded and the failed outcome.
    final long requestTime = SystemClock.uptimeMillis();
    // The listener's own ad, so that each callback moves or drops that ad and no other.
    final RewardVideoAd[] self = new RewardVideoAd[1];
    RewardVideoAd.RewardVideoAdListener lis = new RewardVideoAd.RewardVideoAdListener() {

      @Override public void onAdShow() {
        // Set on show and cleared in onAdClose; between the two, canRequest refuses every request.
        playing = true;
        dispatchSuccess(AdFormat.rewardVideo, platform.posId, platform.posName);
        loadAdByType(AdFormat.rewardVideo, platform.posName, eventImpression);
        reportAdImpression(platform.posId, AdFormat.rewardVideo);
        Utils.invokeCallback(CallbackNames.rewardVideoShow);
      }

      @Override public void onAdClick() {
        reportExposure(AdFormat.rewardVideo, "baidu_ad_click", platform.posName);
        reportAdClick(platform.posId, AdFormat.rewardVideo);
      }

      @Override public void onAdClose(float v) {
        // Once cleared, canRequest falls back to the base-class rules.
        playing = false;
        dispatchClose(AdFormat.rewardVideo, platform.posId, platform.posName);
        Utils.invokeCallback(CallbackNames.rewardVideoClose);
      }

      @Override public void onAdFailed(String s) {
        onAdEvent(s, platform.posName);
        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName)
            .setValue(SystemClock.uptimeMillis() - requestTime).build().report();

        // A failure drops this listener's own pending ad before the listener is told.
        if (pendingRewardVideoAds != null && pendingRewardVideoAds.containsKey(platform.posId)) {
          if (pendingRewardVideoAds.get(platform.posId).size() > 0) {
            pendingRewardVideoAds.get(platform.posId).remove(self[0]);
          }
        }

        // A failure calls onPlatformSelected, while a successful load calls
        // onPlatformChanged(platform, false).
        if (listener != null) {
          listener.onPlatformSelected(platform);
        }
      }

      @Override public void onVideoDownloadSuccess() {

      }

      @Override public void onVideoDownloadFailed() {

      }

      // Only reward video reports completion; the interstitial playCompletion does nothing.
      @Override public void playCompletion() {
        new AnalyticsEvent.EventBuilder("baidu_ad_reward_done").addParam("ID", platform.posName).build().report();
        Utils.invokeCallback(CallbackNames.rewardVideoComplete);
      }

      @Override public void onAdSkip(float v) {

      }

      @Override public void onAdLoaded() {
        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName)
            .setValue(SystemClock.uptimeMillis() - requestTime).build().report();
        // Moves this listener's own pending ad into the ready pool.
        pendingRewardVideoAds.get(platform.posId).remove(self[0]);
        // The ad is pooled with this request's seq and the platform's bidding price.
        addRewardVideoAd(platform.posId, self[0], seq,
            platform.biddingPrice);
        reportPlatformEvent(platform.posName, eventFill);
        reportAdFill(platform.posId, AdFormat.rewardVideo);
        if (listener != null) {
          listener.onPlatformChanged(platform, false);
        }
      }
    };

    // self[0] is set before load(), so the callbacks can find this ad in the pending list.
    RewardVideoAd rewardVideoAd = self[0] = new RewardVideoAd(context, platform.posId, lis);
    // The ad is added to the pending list before load() starts, so a callback can already remove
    // it.
    pendingRewardVideoAds.get(platform.posId).add(rewardVideoAd);
    rewardVideoAd.load();
  }

  /**
   * Shows a pooled ad only if it reports ready. Otherwise dispatchFail is sent, with no show.
   */
  @Override
  protected void showRewardVideoAd(AdEventListener listener, final String posId, String posName) {
    // A missing pooled ad and an ad that is not ready both lead to dispatchFail.
    RewardVideoAd rewardVideoAd = (RewardVideoAd) pollRewardVideoAd(posId);
    if (rewardVideoAd != null && rewardVideoAd.isReady()) {
      new AnalyticsEvent.EventBuilder("baidu_ad_show").addParam("ID", posName).build().report();
      rewardVideoAd.show();
    } else {
      dispatchFail(AdFormat.rewardVideo, posId, posName);
    }
  }

  /**
   * Mirrors loadRewardVideoAd with FullScreenVideoAd and the interstitial pool, callbacks and
   * events.
   */
  @Override public void loadInterstitialAd(final Platform plantform,
      final PlatformListener listener, final int seq) {
    if (!pendingInterstitialAds.containsKey(plantform.posId)) {
      pendingInterstitialAds.put(plantform.posId, Collections.synchronizedList(new ArrayList<FullScreenVideoAd>()));
    }
    final long requestTime = SystemClock.uptimeMillis();
    // As for reward video: the listener's own ad.
    final FullScreenVideoAd[] self = new FullScreenVideoAd[1];

    FullScreenVideoAd.FullScreenVideoAdListener listener1 =
        new FullScreenVideoAd.FullScreenVideoAdListener() {
          @Override public void onAdShow() {
            playing = true;
            dispatchSuccess(AdFormat.interstitial, plantform.posId, plantform.posName);
            loadAdByType(AdFormat.interstitial, plantform.posName, eventImpression);
            reportAdImpression(plantform.posId, AdFormat.interstitial);
            Utils.invokeCallback(CallbackNames.interstitialShow);
          }

          @Override public void onAdClick() {
            reportExposure(AdFormat.interstitial, "baidu_ad_click", plantform.posName);
            reportAdClick(plantform.posId, AdFormat.interstitial);
          }

          @Override public void onAdClose(float v) {
            playing = false;
            dispatchClose(AdFormat.interstitial, plantform.posId, plantform.posName);
            Utils.invokeCallback(CallbackNames.interstitialClose);
          }

          @Override public void onAdFailed(String s) {
            onAdEvent(s, plantform.posName);
            new AnalyticsEvent.EventBuilder("ad_click_request_time")
                .addParam("ID", plantform.posName)
                .setValue(SystemClock.uptimeMillis() - requestTime)
                .build()
                .report();
            // Same own-ad removal as for reward video.
            if (pendingInterstitialAds != null && pendingInterstitialAds.containsKey(plantform.posId)) {
              if (pendingInterstitialAds.get(plantform.posId).size() > 0) {
                pendingInterstitialAds.get(plantform.posId).remove(self[0]);
              }
            }
            if (listener != null) {
              listener.onPlatformSelected(plantform);
            }
          }

          @Override public void onVideoDownloadSuccess() {

          }

          @Override public void onVideoDownloadFailed() {

          }

          @Override public void playCompletion() {

          }

          @Override public void onAdSkip(float v) {

          }

          @Override public void onAdLoaded() {
            new AnalyticsEvent.EventBuilder("ad_click_request_time")
                .addParam("ID", plantform.posName)
                .setValue(SystemClock.uptimeMillis() - requestTime)
                .build()
                .report();
            // As for reward video, this listener's own pending interstitial goes to the pool.
            pendingInterstitialAds.get(plantform.posId).remove(self[0]);
            addInterstitialAd(plantform.posId, self[0],
                seq, plantform.biddingPrice);
            reportPlatformEvent(plantform.posName, eventFill);
            reportAdFill(plantform.posId, AdFormat.interstitial);
            if (listener != null) {
              listener.onPlatformChanged(plantform, false);
            }
          }
        };

    // As above, self[0] is set and the ad is added to the pending list before load() starts.
    FullScreenVideoAd fullScreenVideoAd = self[0] =
        new FullScreenVideoAd(context, plantform.posId, listener1);
    pendingInterstitialAds.get(plantform.posId).add(fullScreenVideoAd);
    fullScreenVideoAd.load();
  }

  /**
   * Falls back to dispatchFail when nothing ready is pooled.
   */
  @Override protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
    // Same rule as for reward video: show only when the pooled ad reports ready.
    FullScreenVideoAd fullScreenVideoAd = (FullScreenVideoAd) pollInterstitialAd(posId);
    if (fullScreenVideoAd != null && fullScreenVideoAd.isReady()) {
      new AnalyticsEvent.EventBuilder("baidu_ad_show").addParam("ID", posName).build().report();
      fullScreenVideoAd.show();
    } else {
      dispatchFail(AdFormat.interstitial, posId, posName);
    }
  }

  @Override
  public void reportError(int code, String msg, String posName) {

  }

  /**
   * The error is logged and reported as "posName_msg" under the single ID parameter.
   */
  @Override
  public void onAdEvent(String msg, String posName) {
    // The log puts the message first, the report puts the position first: msg "timeout" with
    // posName "r1" logs "timeout_r1" and reports ID "r1_timeout".
    Log.e("Baidu", msg + "_" + posName);
    new AnalyticsEvent.EventBuilder("baidu_ad_error").addParam("ID", posName + "_" + msg).build().report();
  }

  @Override protected String getPlatformName() {
    return baiduPlatformName;
  }
}
