// Stand-in for the Mintegral (MBridge) ad SDK, for building and testing this SDK; not the vendor's code.
package com.mbridge.msdk.mbbid.out;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

public class BidManager {
    private final CommonBidRequestParams params;
    private BidListennning listener;

    public BidManager(CommonBidRequestParams params) {
        this.params = params;
    }

    public void setBidListener(BidListennning listener) {
        this.listener = listener;
    }

    public void bid() {
        final String unitId = params == null ? null : params.getUnitId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (TextUtils.isEmpty(unitId)) {
                    listener.onFailed("unit id is empty");
                    return;
                }
                // The price comes from the unit id's hash and runs from 0.50 to 5.00, with no
                // auction, unlike Mintegral, which bids over the network.
                double price = 0.5 + ((unitId.hashCode() & 0x7fffffff) % 451) / 100.0;
                listener.onSuccessed(new BidResponsed(String.format(Locale.US, "%.2f", price),
                        "bid_" + params.getPlacementId() + "_" + unitId));
            }
        });
    }
}
