// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long COUNTDOWN_MS = 3000;
    static final long VALID_MS = 30 * 60 * 1000L;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private boolean loaded;
    private boolean shown;
    private boolean ended;

    /**
     * timeoutMs is ignored here, while the GDT SDK gives up the fetch after that long.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int timeoutMs) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    private static void post(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    public void fetchAdOnly() {
        post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            loaded = true;
            listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
        }, 0);
    }

    /**
     * Only a Skip label and a fixed countdown go into the container; the GDT SDK draws the fetched
     * creative.
     */
    public void showAd(ViewGroup container) {
        if (!loaded) {
            post(() -> listener.onNoAD(new AdError(4002, "ad not loaded")), 0);
            return;
        }
        if (shown || container == null) return;
        shown = true;
        FrameLayout view = new FrameLayout(activity);
        TextView skip = new TextView(activity);
        skip.setText("Skip");
        skip.setOnClickListener(v -> dismiss());
        view.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(v -> {
            if (!ended) listener.onADClicked();
        });
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        post(listener::onADPresent, 0);
        post(listener::onADExposure, 0);
        for (long t = 0; t < COUNTDOWN_MS; t += 1000) {
            final long left = COUNTDOWN_MS - t;
            post(() -> {
                if (!ended) listener.onADTick(left);
            }, t);
        }
        post(this::dismiss, COUNTDOWN_MS);
    }

    private void dismiss() {
        if (ended) return;
        ended = true;
        listener.onADDismissed();
    }
}
