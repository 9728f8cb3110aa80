// Stand-in for the GDT (Tencent Ads) SDK, for building and testing this SDK; not the vendor's code.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeExpressAD {
    private final Context context;
    private final String posId;
    private final NativeExpressADListener listener;

    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The option is dropped in this stub, while the GDT SDK applies it to how video plays in
     * express ads.
     */
    public void setVideoOption(VideoOption option) {
    }

    /**
     * count is ignored and exactly one view is always delivered, whereas in the GDT SDK count asks
     * for up to that many ads.
     */
    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(4001, "empty posId"));
                return;
            }
            NativeExpressADView view = new NativeExpressADView(context);
            view.listener = listener;
            listener.onADLoaded(Collections.singletonList(view));
        });
    }

    public interface NativeExpressADListener {
        void onADLoaded(List<NativeExpressADView> views);
        void onRenderFail(NativeExpressADView view);
        void onRenderSuccess(NativeExpressADView view);
        void onADExposure(NativeExpressADView view);
        void onADClicked(NativeExpressADView view);
        void onADClosed(NativeExpressADView view);
        void onADLeftApplication(NativeExpressADView view);
        void onNoAD(AdError error);
    }
}
