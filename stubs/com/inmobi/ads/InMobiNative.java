// Stand-in for the InMobi ad SDK, for building and testing this SDK; not the vendor's code.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.listeners.NativeAdEventListener;

public class InMobiNative {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final long placementId;
    private final NativeAdEventListener listener;
    private boolean ready;
    private boolean impressed;

    public InMobiNative(Activity activity, long placementId, NativeAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Succeeds whenever placementId is positive; no ad is fetched, unlike the real SDK.
     */
    public void load() {
        main.post(() -> {
            ready = placementId > 0;
            if (listener == null) return;
            if (ready) {
                listener.onAdLoadSucceeded(this);
            } else {
                listener.onAdLoadFailed(this, new InMobiAdRequestStatus(
                        InMobiAdRequestStatus.StatusCode.REQUEST_INVALID, "invalid placement id " + placementId));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Returns a blank gray view, not a rendered ad as the real SDK does.
     */
    public View getPrimaryViewOfWidthAndHeight(Context context, View convertView, ViewGroup parent, int width, int height) {
        if (!ready) return null;
        View view = new View(context);
        view.setBackgroundColor(Color.DKGRAY);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        view.setOnClickListener(v -> {
            if (listener == null) return;
            listener.onAdClicked(this);
            main.post(() -> listener.onAdFullScreenDismissed(this));
        });
        if (!impressed) {
            impressed = true;
            main.post(() -> {
                if (listener != null) listener.onAdImpressed(this);
            });
        }
        return view;
    }
}
