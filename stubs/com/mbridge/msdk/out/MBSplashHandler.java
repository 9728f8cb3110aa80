// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.out;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MBSplashHandler {
    public static final String SKIP_TAG = "mbridge_splash_skip";
    private static final long COUNTDOWN_MS = 3000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final MBridgeIds ids;
    private MBSplashLoadListener loadListener;
    private MBSplashShowListener showListener;
    private FrameLayout adView;

    public MBSplashHandler(String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * Ignored in this stub, unlike Mintegral, which fails a load that takes longer than this.
     */
    public void setLoadTimeOut(int seconds) {
    }

    public void setSplashLoadListener(MBSplashLoadListener listener) {
        loadListener = listener;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        showListener = listener;
    }

    public void setOrientation(int orientation) {
    }

    /**
     * Shows a gray view for three seconds without fetching anything, unlike Mintegral, which
     * downloads a splash creative and may fail to fill.
     */
    public void loadAndShow(final ViewGroup group) {
        main.post(() -> {
            if (TextUtils.isEmpty(ids.getUnitId())) {
                if (loadListener != null) loadListener.onLoadFailed(ids, "unit id is empty", 1);
                return;
            }
            if (loadListener != null) loadListener.onLoadSuccessed(ids, 1);
            if (group == null) {
                if (showListener != null) showListener.onShowFailed(ids, "container is null");
                return;
            }
            adView = createAdView(group);
            group.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (showListener != null) showListener.onShowSuccessed(ids);
            for (long left = COUNTDOWN_MS; left > 0; left -= 1000) {
                final long remaining = left;
                main.postDelayed(() -> {
                    if (showListener != null) showListener.onAdTick(ids, remaining);
                }, COUNTDOWN_MS - left);
            }
            main.postDelayed(() -> dismiss(2), COUNTDOWN_MS);
        });
    }

    private FrameLayout createAdView(ViewGroup group) {
        FrameLayout view = new FrameLayout(group.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(v -> {
            if (showListener != null) showListener.onAdClicked(ids);
        });
        TextView skip = new TextView(group.getContext());
        skip.setText("Skip");
        skip.setTag(SKIP_TAG);
        skip.setOnClickListener(v -> dismiss(1));
        view.addView(skip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return view;
    }

    private void dismiss(int type) {
        if (adView == null) return;
        main.removeCallbacksAndMessages(null);
        if (adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
        if (showListener != null) showListener.onDismiss(ids, type);
    }
}
