// Stand-in for the CSJ (Pangle) ad SDK, for building and testing this SDK; not the vendor's code.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();
        void onSelected(int position, String value, boolean enforce);
        void onCancel();
    }
}
