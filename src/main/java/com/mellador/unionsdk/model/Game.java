/*
 * Models a game's ad setup: app identity, timestamps, status flags, per-network app ids and keys,
 * and a list of ad positions. Each position carries its numeric format type, the ids that serve it
 * with base and bidding prices, cache counts, and nested lists of Platform entries. getPosType
 * maps the numeric type back to an AdFormat.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;

import java.util.List;

public class Game {

    public String appId;
    public String sdkVer;
    public String name;
    public long createTime;
    public long updateTime;
    public List<PosInfo> posInfo;
    public PlatformConfig platformConfig;
    public String comment;
    public int open;
    public int planId;
    public int multiPos;
    public int status;
    public int platform;

    public class PosInfo {
        public long id;
        public int posType;
        public String posTypeStr;
        public String posName;
        public int planId;
        public String planStr;
        public int planType;
        public List<PosIdInfo> posIds;
        public int totalCacheCount;
        public int nonPriceCacheCount;
        public List<List<Platform>> hierarchies;
        public int failCount = 0;

        /**
         * Searches AdFormat.values() in order and returns the first constant whose getType equals
         * posType. It returns null when none matches, so callers must handle null.
         */
        public AdFormat getPosType() {
            for (AdFormat value : AdFormat.values()) {
                if (value.getType() == posType) {
                    return value;
                }
            }
            return null;
        }

        public class PosIdInfo {
            public String posId;
            public String posName;
            public long idx;
            public int basePrice;
            public int biddingPrice;
        }
    }

    public class PlatformConfig {
        public String csjAppId;
        public String csjAppName;
        public String gdtAppId;
        public String ksAppId;
        public String ksAppName;
        public String mtgAppId;
        public String mtgAppKey;
        public String kleinAppId;
        public String baiduAppId;
        public String sigmobAppId;
        public String sigmobAppKey;
        public String inMobiAppId;
    }
}
