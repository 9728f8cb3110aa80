// Stand-in for the CSJ (Pangle) ad SDK, for building and testing this SDK; not the vendor's code.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Collections;

final class AdNativeImpl implements TTAdNative {
    static final int INTERACTION_TYPE = 2;
    static final int ERROR_NO_CODE_ID = 40001;
    static final long SPLASH_COUNTDOWN_MS = 3000;

    private final Context context;

    AdNativeImpl(Context context) {
        this.context = context;
    }

    static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    private static boolean missing(AdSlot slot) {
        return slot == null || TextUtils.isEmpty(slot.codeId);
    }

    static FrameLayout adView(Context context, String childText, View.OnClickListener onChild) {
        FrameLayout view = new FrameLayout(context);
        TextView child = new TextView(context);
        child.setText(childText);
        child.setOnClickListener(onChild);
        view.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    static void onFirstAttach(View view, final Runnable r) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                r.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * The timeout is ignored and onTimeout never fires here, whereas the real SDK reports
     * onTimeout when loading takes longer.
     */
    @Override
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        post(() -> {
            if (missing(slot)) listener.onError(ERROR_NO_CODE_ID, "empty code id");
            else listener.onSplashAdLoad(new SplashAd(context));
        }, 0);
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    @Override
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    /**
     * Always delivers exactly one ad, whatever setAdCount asked, and fetches nothing, while the
     * real SDK may return several ads from the network.
     */
    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        post(() -> {
            if (missing(slot)) listener.onError(ERROR_NO_CODE_ID, "empty code id");
            else listener.onNativeExpressAdLoad(Collections.<TTNativeExpressAd>singletonList(new ExpressAd(context, slot)));
        }, 0);
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        post(() -> {
            if (missing(slot)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
                return;
            }
            FullScreenAd ad = new FullScreenAd();
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }, 0);
    }

    @Override
    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        post(() -> {
            if (missing(slot)) {
                listener.onError(ERROR_NO_CODE_ID, "empty code id");
                return;
            }
            RewardAd ad = new RewardAd();
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }, 0);
    }

    static final class ExpressAd implements TTNativeExpressAd {
        private final FrameLayout view;
        private final float width;
        private final float height;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislike;
        private boolean destroyed;

        ExpressAd(Context context, AdSlot slot) {
            width = slot.expressWidth;
            // Height 0 means adaptive height in the real SDK; here it becomes 9/16 of the width,
            // so width 320 renders as 320 by 180.
            height = slot.expressHeight > 0 ? slot.expressHeight : Math.round(slot.expressWidth * 9 / 16f);
            view = adView(context, "X", v -> {
                if (dislike != null) dislike.onSelected(0, "close", false);
            });
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(view, INTERACTION_TYPE);
            });
            onFirstAttach(view, () -> post(() -> {
                if (listener != null && !destroyed) listener.onAdShow(view, INTERACTION_TYPE);
            }, 0));
        }

        /**
         * The interval is ignored here, while the real SDK rotates carousel ads at this interval.
         */
        @Override public void setSlideIntervalTime(int intervalMs) { }
        @Override public void setExpressInteractionListener(ExpressAdInteractionListener l) { listener = l; }
        @Override public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback c) { dislike = c; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
        @Override public int getInteractionType() { return INTERACTION_TYPE; }
        @Override public void destroy() { destroyed = true; }

        /**
         * Reports success at once with the slot size, whereas the real SDK renders the ad template
         * asynchronously.
         */
        @Override
        public void render() {
            post(() -> {
                if (listener == null) return;
                if (destroyed) listener.onRenderFail(view, "ad destroyed", ERROR_NO_CODE_ID + 1);
                else listener.onRenderSuccess(view, width, height);
            }, 0);
        }
    }

    static final class SplashAd implements TTSplashAd {
        private final FrameLayout view;
        private AdInteractionListener listener;
        private ISplashClickEyeListener eyeListener;
        private boolean ended;
        private boolean eyeStarted;

        SplashAd(Context context) {
            view = adView(context, "Skip", v -> {
                if (end() && listener != null) listener.onAdSkip();
            });
            view.setOnClickListener(v -> {
                if (listener != null) listener.onAdClicked(view, INTERACTION_TYPE);
            });
            onFirstAttach(view, () -> {
                post(() -> {
                    if (listener != null && !ended) listener.onAdShow(view, INTERACTION_TYPE);
                }, 0);
                post(() -> {
                    if (end() && listener != null) listener.onAdTimeOver();
                }, SPLASH_COUNTDOWN_MS);
            });
        }

        private boolean end() {
            if (ended) return false;
            ended = true;
            if (eyeListener != null && eyeListener.isSupportSplashClickEye(true)) {
                eyeStarted = true;
                eyeListener.onSplashClickEyeAnimationStart();
            }
            return true;
        }

        @Override public View getSplashView() { return view; }
        @Override public int getInteractionType() { return INTERACTION_TYPE; }
        @Override public void setSplashInteractionListener(AdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }
        @Override public void setSplashClickEyeListener(ISplashClickEyeListener l) { eyeListener = l; }
        @Override public int[] getSplashClickEyeSizeToDp() { return new int[]{108, 192}; }

        @Override
        public void splashClickEyeAnimationFinish() {
            if (!eyeStarted || eyeListener == null) return;
            eyeStarted = false;
            final ISplashClickEyeListener l = eyeListener;
            post(l::onSplashClickEyeAnimationFinish, 0);
        }
    }

    static final class RewardAd implements TTRewardVideoAd {
        private RewardAdInteractionListener listener;
        private boolean shown;

        @Override public void setRewardAdInteractionListener(RewardAdInteractionListener l) { listener = l; }
        @Override public void setDownloadListener(TTAppDownloadListener l) { }

        /**
         * Plays no video: show, completion, a reward of 1 named reward, and close fire at once,
         * while the real SDK plays the ad and verifies the reward.
         */
        @Override
        public void showRewardVideoAd(Activity activity) {
            if (shown || listener == null) return;
            shown = true;
            final RewardAdInteractionListener l = listener;
            post(l::onAdShow, 0);
            post(l::onVideoComplete, 0);
            post(() -> l.onRewardVerify(true, 1, "reward", 0, ""), 0);
            post(l::onAdClose, 0);
        }
    }

    static final class FullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;

        @Override public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) { listener = l; }

        /**
         * Plays no video; the callbacks fire at once, unlike the real SDK.
         */
        @Override
        public void showFullScreenVideoAd(Activity activity) {
            if (shown || listener == null) return;
            shown = true;
            final FullScreenVideoAdInteractionListener l = listener;
            post(l::onAdShow, 0);
            post(l::onVideoComplete, 0);
            post(l::onAdClose, 0);
        }
    }
}
