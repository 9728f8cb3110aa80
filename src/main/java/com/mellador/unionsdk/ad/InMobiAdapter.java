/*
 * Serves InMobi native ads as interstitials and splash screens inside the game's content
 * container. Each load posts to the main handler, builds an InMobiNative for the placement and
 * loads it. On success the ad is cached: interstitials with their bidding price, splash ads in the
 * general cache. The PlatformListener then hears onPlatformChanged; on failure the status is
 * logged and the platform is handed back through onPlatformSelected. The show methods poll the
 * cache, check isReady and lay out the ad's primary view at full screen size. The shared isLoading
 * flag allows only one InMobi load at a time across both formats, and close buttons come later
 * from impression callbacks or a delayed fallback.
 */
package com.mellador.unionsdk.ad;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.mellador.unionsdk.R;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.Utils;

public class InMobiAdapter extends BaseAdProvider {

    /**
     * Set anew by each successful showInterstitialAd. showCloseCountdown reads it when the
     * impression arrives, so the countdown and close button attach to the latest overlay.
     */
    private FrameLayout overlayView;

    @Override
    public void initSdk() {
        // Uses the InMobi appId from the union config; context is the field inherited from
        // BaseAdProvider.
        InMobiSdk.init(context, UnionSdkUtils.getInstance().getConfig().inMobi.appId);
    }

    @Override
    protected AdConfigManager.AdFormat[] getAdTypes() {
        // Interstitial and splash are the formats this adapter loads, through loadInterstitialAd
        // and loadSplashAd.
        return new AdConfigManager.AdFormat[]{AdConfigManager.AdFormat.interstitial, AdConfigManager.AdFormat.splash};
    }

    @Override
    protected boolean shouldReport(AdConfigManager.AdFormat adFormat) {
        // Reporting is on for every format, with no per-format check.
        return true;
    }

    @Override
    protected void showRewardVideoAd(AdEventListener listener, String posId, String posName) {

    }

    @Override
    protected void showInterstitialAd(AdEventListener listener, String posId, String posName) {
        // If the cached ad for posId is missing or not ready, nothing is shown and the request
        // goes to dispatchFail.
        InMobiNative obj = (InMobiNative) pollInterstitialAd(posId);
        // A polled ad that fails the ready check is not put back into the cache by this method.
        if (obj != null && obj.isReady()) {
            // The show event is reported before the view is built, so it counts each show that
            // reached a ready ad.
            new AnalyticsEvent.EventBuilder("inmobi_ad_show").addParam("ID", posName).build().report();
            // A new overlay is built for each show: full width, content height, centred in its
            // parent.
            overlayView = new FrameLayout(Utils.getActivity());
            FrameLayout.LayoutParams cl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            cl.gravity = Gravity.CENTER;
            overlayView.setLayoutParams(cl);
            overlayView.removeAllViews();
            // The primary view is requested at the screen's pixel size, for example 1080 by 2340,
            // with the overlay passed as both container and parent.
            View view = obj.getPrimaryViewOfWidthAndHeight(Utils.getActivity(), overlayView, overlayView, Utils.getActivity().getResources().getDisplayMetrics().widthPixels,
                    Utils.getActivity().getResources().getDisplayMetrics().heightPixels);
            overlayView.addView(view);
            // The overlay stays on contentContainer until the close button made by
            // showCloseCountdown is tapped.
            contentContainer.addView(overlayView);
        } else {
            dispatchFail(AdConfigManager.AdFormat.interstitial, posId, posName);
        }
    }

    /**
     * Fallback that showSplash posts with a 3000 ms delay. onAdImpressed cancels it and adds the
     * button itself, so the splash gets its close button at impression or, failing that, after 3
     * s.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            addSplashCloseButton();
        }
    };

    /**
     * Adds a round close button to the top-right corner of splashContainer. A tap empties
     * splashContainer, detaches it from contentContainer and tells the game the splash closed. The
     * null check is done at tap time, not when the button is built.
     */
    private void addSplashCloseButton() {
        ImageView imageView = new ImageView(Utils.getActivity());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != contentContainer && splashContainer != null) {
                    splashContainer.removeAllViews();
                    contentContainer.removeView(splashContainer);
                }
                Utils.invokeCallback(CallbackNames.splashClose);
            }
        });

        DisplayMetrics dm = Utils.getActivity().getResources().getDisplayMetrics();
        // Sizes are dp scaled by density: at 2.0 the margin is 30 px and the padding 12 px; at
        // 2.75 the int casts truncate 41.25 and 16.5 to 41 and 16.
        int margin = (int) (dm.density * 15f);
        int padding = (int) (dm.density * 6f);
        imageView.setBackground(Utils.getActivity().getResources().getDrawable(R.drawable.bg_round));
        imageView.setImageResource(R.drawable.ic_close);
        imageView.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        // splashContainer is used here without a null check, so it must exist when the button is
        // added.
        splashContainer.addView(imageView, layoutParams);
    }

    @Override
    public void showSplash(AdEventListener listener, String posId, String posName) {
        // The listener and exposed flag are reset before the cache lookup, so even a failed show
        // replaces the previous listener.
        splashListener = listener;
        splashExposed = false;
        // Splash ads are taken from the general cache that addCachedObject fills, not from the
        // interstitial cache.
        InMobiNative obj = (InMobiNative) pollCachedObject(posId);
        if (obj != null && obj.isReady()) {
            // Black fills any area the ad view leaves uncovered.
            splashContainer.setBackgroundColor(Color.parseColor("#000000"));
            int width = Utils.getActivity().getResources().getDisplayMetrics().widthPixels;
            int height = Utils.getContext().getResources().getDisplayMetrics().heightPixels;
            splashContainer.addView(obj.getPrimaryViewOfWidthAndHeight(Utils.getActivity(), splashContainer, splashContainer, width, height));
            // Removing first keeps addView from failing on a view that already has a parent, and
            // puts the splash on top as the last child.
            contentContainer.removeView(splashContainer);
            contentContainer.addView(splashContainer);
            // Fallback for when no impression arrives within 3 s; see hideRunnable.
            UnionSdkUtils.getInstance().getMainHandler().postDelayed(hideRunnable, 3000);
        } else {
            dispatchFail(AdConfigManager.AdFormat.splash, posId, posName);
            // On failure the container is emptied and detached, so no stale splash stays visible.
            splashContainer.removeAllViews();
            contentContainer.removeView(splashContainer);
        }
    }

    /**
     * One flag for both formats: while any InMobi load is running, canRequest refuses interstitial
     * and splash requests alike.
     */
    private boolean isLoading = false;

    @Override
    protected boolean canRequest(Platform platform, int index, AdConfigManager.AdFormat adFormat) {
        // The base checks run only when no load is in flight.
        if (isLoading) {
            return false;
        }
        return super.canRequest(platform, index, adFormat);
    }

    @Override
    protected void loadBannerAd(Platform platform, PlatformListener platformListener, int index) {

    }

    @Override
    protected void loadSplashAd(final Platform platform, final PlatformListener listener, final int index) {
        // Taken before posting, so the reported request time includes the wait in the main handler
        // queue as well as the SDK load.
        final long timeStart = SystemClock.uptimeMillis();
        // The native ad object is built and loaded on the main thread.
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                NativeAdEventListener adEventListener = new NativeAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                        isLoading = false;
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName).setValue(SystemClock.uptimeMillis() - timeStart).build().report();
                        // Splash ads go to the general cache that showSplash polls, keyed by posId
                        // and index, with no bidding price.
                        addCachedObject(platform.posId, inMobiNative, index);
                        reportPlatformEvent(platform.posName, eventFill);
                        reportAdFill(platform.posId, AdConfigManager.AdFormat.splash);
                        if (listener != null) {
                            listener.onPlatformChanged(platform, false);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        isLoading = false;
                        // The error key joins the status code name and message with an underscore,
                        // for example CODE_message; onAdEvent then appends the placement name.
                        onAdEvent(inMobiAdRequestStatus.getStatusCode().name() + "_" + inMobiAdRequestStatus.getMessage(), platform.posName);
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName).setValue(SystemClock.uptimeMillis() - timeStart).build().report();
                        if (listener != null) {
                            listener.onPlatformSelected(platform);
                        }
                    }

                    @Override
                    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
                        // Dismissal only notifies the game; no dispatchClose runs for splash.
                        Utils.invokeCallback(CallbackNames.splashClose);
                    }

                    @Override
                    public void onAdImpressed(InMobiNative inMobiNative) {
                        // Cancelling the pending fallback first keeps it from adding a second
                        // button 3 s later.
                        UnionSdkUtils.getInstance().getMainHandler().removeCallbacks(hideRunnable);
                        addSplashCloseButton();
                        // Success is dispatched on impression, followed by the impression reports
                        // and the splashShow callback.
                        dispatchSuccess(AdConfigManager.AdFormat.splash, platform.posId, platform.posName);
                        reportPlatformEvent(platform.posName, eventImpression);
                        reportAdImpression(platform.posId, AdConfigManager.AdFormat.splash);
                        Utils.invokeCallback(CallbackNames.splashShow);
                    }

                    @Override
                    public void onAdClicked(InMobiNative inMobiNative) {
                        reportExposure(AdConfigManager.AdFormat.splash, "inmobi_ad_click", platform.posName);
                        reportAdClick(platform.posId, AdConfigManager.AdFormat.splash);
                    }
                };

                // posId must parse as a long; the listener above receives every load and ad event
                // for this object.
                InMobiNative unified = new InMobiNative(Utils.getActivity(), Long.parseLong(platform.posId), adEventListener);
                // Set just before load so canRequest refuses overlapping requests. Both load
                // callbacks clear it.
                isLoading = true;
                unified.load();
            }
        });
    }

    @Override
    protected void loadRewardVideoAd(Platform platform, PlatformListener platformListener, int index) {

    }

    @Override
    protected void loadFeedAd(Platform platform, float width, float height, PlatformListener platformListener, int index) {

    }

    // Shows a 3 second countdown on the interstitial overlay, then a close button.
    private void showCloseCountdown() {
        DisplayMetrics dm = Utils.getActivity().getResources().getDisplayMetrics();
        TextView textView = new TextView(Utils.getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margin and padding match the splash close button: 15 dp and 6 dp.
        int margin = (int) (dm.density * 15);
        layoutParams.rightMargin = margin;
        layoutParams.topMargin = margin;
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        textView.setLayoutParams(layoutParams);
        int padding = (int) (dm.density * 6f);
        // Vertical padding is half the horizontal: at density 3.0, 18 px at the sides and 9 px at
        // top and bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setTextColor(Color.parseColor("#ffffff"));
        textView.setBackgroundColor(Color.parseColor("#000000"));
        // Needs overlayView already built by showInterstitialAd. This method runs from
        // onAdImpressed, after the ad view was added.
        overlayView.addView(textView, layoutParams);
        // Runs 3000 ms with a tick every 1000 ms; the close button appears only in onFinish.
        CountDownTimer mTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
                // Rounding up shows 3s, 2s, 1s: a tick with 2999 ms left gives ceil(2.999) = 3,
                // and one with 1995 ms left gives 2.
                int sec = (int) Math.ceil(l / 1000.0);
                textView.setText(sec + "s");
            }

            @Override
            public void onFinish() {
                // After 3 s the countdown is hidden and a close button is put in the same corner.
                // A tap removes the whole overlay from contentContainer and tells the game it closed.
                textView.setVisibility(View.GONE);
                ImageView imageView = new ImageView(Utils.getActivity());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the field at tap time, so it removes whichever overlay
                        // showInterstitialAd built last.
                        contentContainer.removeView(overlayView);
                        Utils.invokeCallback(CallbackNames.interstitialClose);
                    }
                });
                imageView.setBackground(Utils.getActivity().getResources().getDrawable(R.drawable.bg_round));
                imageView.setImageResource(R.drawable.ic_close);
                imageView.setPadding(padding, padding, padding, padding);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = margin;
                layoutParams.topMargin = margin;
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                // Added to the same overlay, so removing the overlay also takes away the button
                // and the hidden countdown.
                overlayView.addView(imageView, layoutParams);
            }
        };
        mTimer.start();
    }

    @Override
    protected void loadInterstitialAd(final Platform platform, final PlatformListener listener, final int index) {
        // As in loadSplashAd, the duration is measured from before the post.
        final long timeStart = SystemClock.uptimeMillis();
        UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                NativeAdEventListener adEventListener = new NativeAdEventListener() {
                    @Override
                    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
                        isLoading = false;
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName).setValue(SystemClock.uptimeMillis() - timeStart).build().report();
                        // Interstitials go to the interstitial cache with the bidding price, where
                        // showInterstitialAd looks them up by posId.
                        addInterstitialAd(platform.posId, inMobiNative, index, platform.biddingPrice);
                        reportPlatformEvent(platform.posName, eventFill);
                        reportAdFill(platform.posId, AdConfigManager.AdFormat.interstitial);
                        if (listener != null) {
                            listener.onPlatformChanged(platform, false);
                        }
                    }

                    @Override
                    public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
                        isLoading = false;
                        onAdEvent(inMobiAdRequestStatus.getStatusCode().name() + "_" + inMobiAdRequestStatus.getMessage(), platform.posName);
                        new AnalyticsEvent.EventBuilder("ad_click_request_time").addParam("ID", platform.posName).setValue(SystemClock.uptimeMillis() - timeStart).build().report();
                        if (listener != null) {
                            listener.onPlatformSelected(platform);
                        }
                    }

                    @Override
                    public void onAdImpressed(InMobiNative inMobiNative) {
                        Log.e("InMobi", "onAdImpressed");
                        // Success, impression reports and the interstitialShow callback all come
                        // before the countdown starts.
                        dispatchSuccess(AdConfigManager.AdFormat.interstitial, platform.posId, platform.posName);
                        reportPlatformEvent(platform.posName, eventImpression);
                        reportAdImpression(platform.posId, AdConfigManager.AdFormat.interstitial);
                        Utils.invokeCallback(CallbackNames.interstitialShow);
                        showCloseCountdown();
                    }

                    @Override
                    public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
                        // On dismissal, dispatchClose runs before the script hears
                        // interstitialClose.
                        dispatchClose(AdConfigManager.AdFormat.interstitial, platform.posId, platform.posName);
                        Utils.invokeCallback(CallbackNames.interstitialClose);
                    }

                    @Override
                    public void onAdClicked(InMobiNative inMobiNative) {
                        reportExposure(AdConfigManager.AdFormat.interstitial, "inmobi_ad_click", platform.posName);
                        reportAdClick(platform.posId, AdConfigManager.AdFormat.interstitial);
                    }
                };

                InMobiNative unified = new InMobiNative(Utils.getActivity(), Long.parseLong(platform.posId), adEventListener);
                // As in loadSplashAd, only onAdLoadSucceeded or onAdLoadFailed clears this flag.
                isLoading = true;
                unified.load();
            }
        });
    }

    @Override
    public void reportError(int errorCode, String errorMessage, String posName) {
        Log.e("InMobi", errorCode + "_" + errorMessage + "_" + posName);
        // The key is placement_code_message, for example main_204_timeout for posName main, code
        // 204 and message timeout.
        new AnalyticsEvent.EventBuilder("inmobi_ad_error").addParam("ID", posName + "_" + errorCode + "_" + errorMessage).build().report();
    }

    @Override
    public void onAdEvent(String errorMessage, String posName) {
        Log.e("InMobi", errorMessage + "_" + posName);
        // Same event name as reportError but with no numeric code; the load failure callbacks
        // above use this method.
        new AnalyticsEvent.EventBuilder("inmobi_ad_error").addParam("ID", posName + "_" + errorMessage).build().report();
    }

    @Override
    protected String getPlatformName() {
        // Name constant defined in the base class.
        return inmobiPlatformName;
    }
}
