// Stand-in for the CSJ (Pangle) ad SDK, for building and testing this SDK; not the vendor's code.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    float expressWidth;
    float expressHeight;
    int orientation;
    String userId;
    String mediaExtra;

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) { slot.codeId = codeId; return this; }
        /**
         * These three setters drop their values here, whereas the real builder stores them in the
         * slot.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setAdCount(int count) { return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { slot.expressWidth = width; slot.expressHeight = height; return this; }
        public Builder setOrientation(int orientation) { slot.orientation = orientation; return this; }
        public Builder setUserID(String userId) { slot.userId = userId; return this; }
        public Builder setMediaExtra(String extra) { slot.mediaExtra = extra; return this; }
        public AdSlot build() { return slot; }
    }
}
