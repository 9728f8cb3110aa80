// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean loaded;
    private boolean exposed;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(v -> {
            if (loaded && !destroyed) listener.onADClicked();
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * No creative is requested or drawn in this stub; the view only gains an X label, whereas the
     * GDT SDK loads and shows a banner.
     */
    public void loadAD() {
        postMain(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            if (!loaded) {
                loaded = true;
                TextView close = new TextView(getContext());
                close.setText("X");
                close.setOnClickListener(v -> {
                    if (!destroyed) listener.onADClosed();
                });
                addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            listener.onADReceive();
            exposeIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeIfShown();
    }

    private void exposeIfShown() {
        if (!loaded || exposed || destroyed || !isAttachedToWindow()) return;
        exposed = true;
        postMain(() -> {
            if (!destroyed) listener.onADExposure();
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
