/*
 * Runnable that marks an ad load as timed out when run and, unless setCancelled(true) came first,
 * calls onTimeout, which by default shows a long toast and reports an "ad_time" event; subclasses
 * can override shouldShowToast or onTimeout.
 */
package com.mellador.unionsdk.ad;

import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.Utils;

public class AdTimeoutTask implements Runnable {

    public boolean timedOut = false;
    private String placement = "";

    private boolean cancelled = false;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public AdTimeoutTask(String placement) {
        this.placement = placement;
    }

    @Override
    public void run() {
        // Set even when cancelled, so timedOut records that the deadline passed whether or not
        // onTimeout ran.
        timedOut = true;
        if (!cancelled) {
            onTimeout();
        }
    }

    protected boolean shouldShowToast() {
        return true;
    }

    protected void onTimeout() {
        if (shouldShowToast()) {
            Toast.makeText(Utils.getContext(), "加载广告超时", Toast.LENGTH_LONG).show();
        }
        // No event for a null or empty placement; the reported value is always 4000, not a
        // measured time.
        if (!TextUtils.isEmpty(placement))
            new AnalyticsEvent.EventBuilder("ad_time")
                    .addParam("Placement", placement)
                    .setValue(4000L)
                    .build()
                    .report();
    }
}
