// Stand-in for the Kuaishou (KsAd) ad SDK, for building and testing this SDK; not the vendor's code.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager() {
        // In this stub, loads answer on the main thread with exactly one ad and make no network
        // request, unlike the Kuaishou SDK, which fetches ads from its server.
        @Override
        public void loadRewardVideoAd(final KsScene scene, final RewardVideoAdListener listener) {
            post(() -> {
                if (listener == null) return;
                if (scene == null || scene.getPosId() <= 0) {
                    listener.onError(40003, "invalid posId");
                    return;
                }
                listener.onRequestResult(1);
                listener.onRewardVideoAdLoad(Collections.<KsRewardVideoAd>singletonList(new RewardAd()));
            });
        }

        @Override
        public void loadFullScreenVideoAd(final KsScene scene, final FullScreenVideoAdListener listener) {
            post(() -> {
                if (listener == null) return;
                if (scene == null || scene.getPosId() <= 0) {
                    listener.onError(40003, "invalid posId");
                    return;
                }
                listener.onRequestResult(1);
                listener.onFullScreenVideoAdLoad(Collections.<KsFullScreenVideoAd>singletonList(new FullScreenAd()));
            });
        }
    };

    /**
     * Empty in this stub, unlike the Kuaishou SDK, which initializes itself from the config.
     */
    public static void init(Context context, SdkConfig sdkConfig) {
    }

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private interface Step<L> {
        void run(L listener);
    }

    private static class Playable<L> {
        L listener;
        boolean enable = true;

        void fire(final Step<L> step) {
            post(() -> {
                if (listener != null) step.run(listener);
            });
        }
    }

    private static final class RewardAd extends Playable<KsRewardVideoAd.RewardAdInteractionListener> implements KsRewardVideoAd {
        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
            listener = l;
        }

        @Override
        public boolean isAdEnable() {
            return enable;
        }

        /**
         * Opens no screen and plays nothing, unlike the Kuaishou SDK, which shows the video full
         * screen; here the callbacks only follow in order.
         */
        @Override
        public void showRewardVideoAd(Activity activity, KsVideoPlayConfig config) {
            if (!enable) {
                fire(l -> l.onVideoPlayError(1, 0));
                return;
            }
            enable = false;
            fire(RewardAdInteractionListener::onVideoPlayStart);
            fire(RewardAdInteractionListener::onVideoPlayEnd);
            fire(RewardAdInteractionListener::onRewardVerify);
            fire(RewardAdInteractionListener::onPageDismiss);
        }
    }

    private static final class FullScreenAd extends Playable<KsFullScreenVideoAd.FullScreenVideoAdInteractionListener> implements KsFullScreenVideoAd {
        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener l) {
            listener = l;
        }

        @Override
        public boolean isAdEnable() {
            return enable;
        }

        @Override
        public void showFullScreenVideoAd(Activity activity, KsVideoPlayConfig config) {
            if (!enable) {
                fire(l -> l.onVideoPlayError(1, 0));
                return;
            }
            enable = false;
            fire(FullScreenVideoAdInteractionListener::onVideoPlayStart);
            fire(FullScreenVideoAdInteractionListener::onVideoPlayEnd);
            fire(FullScreenVideoAdInteractionListener::onPageDismiss);
        }
    }
}
