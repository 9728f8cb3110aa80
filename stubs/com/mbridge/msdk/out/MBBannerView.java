// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.out;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MBBannerView extends FrameLayout {
    public static final String CLOSE_TAG = "mbridge_banner_close";

    private final Handler main = new Handler(Looper.getMainLooper());
    private MBridgeIds ids = new MBridgeIds("", "");
    private BannerAdListener listener;
    private boolean allowClose;
    private boolean released;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && getChildCount() > 0) listener.onClick(ids);
        });
    }

    public void init(BannerSize size, String placementId, String unitId) {
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setAllowShowCloseBtn(boolean allow) {
        allowClose = allow;
    }

    /**
     * Ignored in this stub, unlike Mintegral, which reloads the banner at this interval.
     */
    public void setRefreshTime(int seconds) {
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    /**
     * Shows a plain gray view and makes no network request, unlike Mintegral, which fetches a
     * creative and can fail for lack of fill.
     */
    public void load() {
        released = false;
        main.post(() -> {
            if (released || listener == null) return;
            if (TextUtils.isEmpty(ids.getUnitId())) {
                listener.onLoadFailed(ids, "unit id is empty");
                return;
            }
            showCreative();
            listener.onLoadSuccessed(ids);
            main.post(() -> {
                if (!released && listener != null) listener.onLogImpression(ids);
            });
        });
    }

    public void release() {
        released = true;
        main.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private void showCreative() {
        removeAllViews();
        View creative = new View(getContext());
        creative.setBackgroundColor(Color.LTGRAY);
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (!allowClose) return;
        TextView close = new TextView(getContext());
        close.setText("X");
        close.setTag(CLOSE_TAG);
        close.setContentDescription("close");
        close.setOnClickListener(v -> {
            if (listener != null) listener.onCloseBanner(ids);
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }
}
