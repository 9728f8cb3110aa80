// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {
    NativeExpressAD.NativeExpressADListener listener;
    private boolean rendered;
    private boolean exposed;
    private boolean destroyed;

    public NativeExpressADView(Context context) {
        super(context);
        TextView close = new TextView(context);
        close.setText("X");
        close.setOnClickListener(v -> {
            if (listener != null && !destroyed) listener.onADClosed(this);
        });
        addView(close, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setOnClickListener(v -> {
            if (listener != null && !destroyed) listener.onADClicked(this);
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void render() {
        postMain(() -> {
            if (listener == null) return;
            if (destroyed) {
                listener.onRenderFail(this);
                return;
            }
            rendered = true;
            listener.onRenderSuccess(this);
            exposeIfShown();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        exposeIfShown();
    }

    private void exposeIfShown() {
        if (!rendered || exposed || destroyed || listener == null || !isAttachedToWindow()) return;
        exposed = true;
        postMain(() -> {
            if (!destroyed) listener.onADExposure(this);
        });
    }

    /**
     * Only sets a flag here, so later callbacks stop; the GDT SDK's destroy releases the ad view's
     * resources.
     */
    public void destroy() {
        destroyed = true;
    }
}
