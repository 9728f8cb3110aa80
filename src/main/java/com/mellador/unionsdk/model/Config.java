/*
 * Holds the SDK settings as public fields: app and analytics keys, debug and log switches, feed
 * and banner sizes, and eight Platform fields, one per named network, each listing position
 * entries per ad format. Logger reads logEnable and treats only the value 1 as on.
 */
package com.mellador.unionsdk.model;

import java.util.List;

public class Config {

    public String unionSdkAppId;
    public int debug;
    public int logEnable;
    public String gameEntry;
    public String UMKey;
    public String UMChannel;
    public CustomSize feedConfig;

    public Platform csj;
    public Platform gdt;
    public Platform ks;
    public Platform mtg;
    public Platform klein;
    public Platform baidu;
    public Platform sigmob;
    public Platform inMobi;
    public CustomSize bannerSize;


    /**
     * Config.Platform is a non-static inner class distinct from the top-level Platform model, so
     * an instance needs an enclosing Config.
     */
    public class Platform {
        public String appId;
        public String appName;
        public String appKey;
        public List<PosInfo> splash;
        public List<PosInfo> rewardVideo;
        public List<PosInfo> interstitial;
        public List<PosInfo> feed;
        public List<PosInfo> banner;
    }

    public class CustomSize {
        public int width;
        public int height;
        public int mode = 1;
        public int designResolutionWidth;
        public int designResolutionHeight;
    }
}
