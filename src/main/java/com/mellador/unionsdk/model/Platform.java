/*
 * Describes one ad platform entry for a position: its network type, position id and name, prices,
 * ordering and limits, plus runtime counters for failures and shows. The two copy constructors
 * take the setting fields from a template Platform and take position and prices from their
 * arguments. The two type-only constructors mark the entry as a default strategy. getPlatform maps
 * type back to an AdPlatformType.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.ad.AdConfigManager.AdPlatformType;

public class Platform {

    public boolean lastShowFail = false;
    public boolean defaultStrategy = false;
    public int failCount = 0;
    public int type;
    public String posName;
    public int basePrice;
    public String posId;
    public long idx;
    public int limit;
    public int hierarchy;
    public String sort;
    public int repellingTime;
    public String name;
    public int biddingPrice;
    public String mtgBiddingToken;
    public double originBiddingPrice;
    public boolean biddingSuccess;
    public int impression_time_limit;
    public int sortInt;

    public int adShowCount;
    public long lastTime;
    public int countAdShowTime = 0;

    /**
     * Copies hierarchy, idx, type, name, sort, limit, repellingTime and impression_time_limit from
     * the template, which must be non-null. Runtime counters, sortInt, bidding results and
     * defaultStrategy keep their defaults.
     */
    public Platform(Platform platform, String posId, String posName, int basePrice, int biddingPrice) {
        this.posId = posId;
        this.posName = posName;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = platform.hierarchy;
        this.idx = platform.idx;
        this.type = platform.type;
        this.name = platform.name;
        this.sort = platform.sort;
        this.limit = platform.limit;
        this.repellingTime = platform.repellingTime;
        this.impression_time_limit = platform.impression_time_limit;
    }

    /**
     * Works like the five-argument copy, but also sets sortInt from the argument.
     */
    public Platform(Platform platform, String posId, String posName, int sortInt, int basePrice, int biddingPrice) {
        this.posId = posId;
        this.posName = posName;
        this.sortInt = sortInt;
        this.basePrice = basePrice;
        this.biddingPrice = biddingPrice;

        this.hierarchy = platform.hierarchy;
        this.idx = platform.idx;
        this.type = platform.type;
        this.name = platform.name;
        this.sort = platform.sort;
        this.limit = platform.limit;
        this.repellingTime = platform.repellingTime;
        this.impression_time_limit = platform.impression_time_limit;
    }

    public Platform(int type, String posId, String posName) {
        this.type = type;
        this.posId = posId;
        this.posName = posName;
        // Only the two type-only constructors set defaultStrategy. All other settings here stay at
        // zero or null.
        defaultStrategy = true;
    }

    public Platform(int type) {
        this.type = type;
        defaultStrategy = true;
    }

    /**
     * Returns null when no AdPlatformType has a matching type.
     */
    public AdPlatformType getPlatform() {
        for (AdPlatformType value : AdPlatformType.values()) {
            if (value.getType() == this.type) {
                return value;
            }
        }
        return null;
    }
}
