/*
 * Holds ad event names as lowercase snake-case strings that mirror the field names: a network
 * prefix such as union, tsa, mtg, ks, klein, baidu, sigmob or inmobi, then ad, then the event. The
 * network groups repeat fixed sets of event kinds, and separate groups hold events tied to no
 * network and bidding events. Every field is a static final String constant, so its value is
 * inlined into callers at compile time, and changing a value needs callers to be recompiled.
 */
package com.mellador.unionsdk.utils;

public class EventNames {

    // union
    public static final String unionAdRequest = "union_ad_request";
    /**
     * The union, tsa, mtg and ks groups each define the same eight kinds: request, fill,
     * impression, click, request_frequently, cache_expired, reward_done and error. Their show
     * events sit in the general group below, not here.
     */
    public static final String unionAdFill = "union_ad_fill";
    public static final String unionAdImpression = "union_ad_impression";
    public static final String unionAdClick = "union_ad_click";
    public static final String unionAdRequestFrequently = "union_ad_request_frequently";
    public static final String unionAdCacheExpired = "union_ad_cache_expired";
    public static final String unionAdRewardDone = "union_ad_reward_done";
    public static final String unionAdError = "union_ad_error";

    // tsa
    public static final String tsaAdRequest = "tsa_ad_request";
    /**
     * Same eight kinds as the union group. The tsa expose event is defined further down, outside
     * this group.
     */
    public static final String tsaAdFill = "tsa_ad_fill";
    public static final String tsaAdImpression = "tsa_ad_impression";
    public static final String tsaAdClick = "tsa_ad_click";
    public static final String tsaAdRequestFrequently = "tsa_ad_request_frequently";
    public static final String tsaAdCacheExpired = "tsa_ad_cache_expired";
    public static final String tsaAdRewardDone = "tsa_ad_reward_done";
    public static final String tsaAdError = "tsa_ad_error";

    // mtg
    public static final String mtgAdRequest = "mtg_ad_request";
    /**
     * Same eight kinds. mtgAdShow lives in the general group.
     */
    public static final String mtgAdFill = "mtg_ad_fill";
    public static final String mtgAdImpression = "mtg_ad_impression";
    public static final String mtgAdClick = "mtg_ad_click";
    public static final String mtgAdRequestFrequently = "mtg_ad_request_frequently";
    public static final String mtgAdCacheExpired = "mtg_ad_cache_expired";
    public static final String mtgAdRewardDone = "mtg_ad_reward_done";
    public static final String mtgAdError = "mtg_ad_error";

    // 通用
    public static final String adRequestAll = "ad_request_all";
    /**
     * General events carry no network prefix, except the show events of union, tsa, mtg and ks,
     * which are kept here rather than in their network groups.
     */
    public static final String adCacheCheck = "ad_cache_check";
    public static final String adClickRequestTime = "ad_click_request_time";
    public static final String adTime = "ad_time";
    public static final String adShowTime = "ad_show_time";
    public static final String unionAdShow = "union_ad_show";
    public static final String tsaAdShow = "tsa_ad_show";
    public static final String mtgAdShow = "mtg_ad_show";
    public static final String ksAdShow = "ks_ad_show";
    public static final String adCacheNumber = "ad_cache_number";
    public static final String adBannerShow = "ad_banner_show";
    public static final String adBannerClose = "ad_banner_close";


    // 快手(ks)
    public static final String ksAdRequest = "ks_ad_request";
    /**
     * Same eight kinds as the union group. ksAdShow is in the general group above.
     */
    public static final String ksAdFill = "ks_ad_fill";
    public static final String ksAdImpression = "ks_ad_impression";
    public static final String ksAdClick = "ks_ad_click";
    public static final String ksAdRequestFrequently = "ks_ad_request_frequently";
    public static final String ksAdCacheExpired = "ks_ad_cache_expired";
    public static final String ksAdRewardDone = "ks_ad_reward_done";
    public static final String ksAdError = "ks_ad_error";

    /**
     * These three follow the ks group but belong to no network group: two general failure events
     * and the tsa expose event.
     */
    public static final String adImpressionFail = "ad_impression_fail";
    public static final String adFail = "ad_fail";
    public static final String tsaAdExpose = "tsa_ad_expose";

    // 竞价
    public static final String adBiddingRequest = "ad_bidding_request";
    /**
     * Bidding events cover request, time, bidding price and impression price, all without a
     * network prefix.
     */
    public static final String adBiddingTime = "ad_bidding_time";
    public static final String adBiddingPrice = "ad_bidding_price";
    public static final String adImpressionPrice = "ad_impression_price";


    // klein
    public static final String kleinAdRequest = "klein_ad_request";
    /**
     * The klein, baidu, sigmob and inmobi groups define seven kinds: request, fill, impression,
     * click, reward_done, error and show. They have no request_frequently or cache_expired names,
     * and they keep show inside the group.
     */
    public static final String kleinAdFill = "klein_ad_fill";
    public static final String kleinAdImpression = "klein_ad_impression";
    public static final String kleinAdClick = "klein_ad_click";
    public static final String kleinAdRewardDone = "klein_ad_reward_done";
    public static final String kleinAdError = "klein_ad_error";
    public static final String kleinAdShow = "klein_ad_show";

    // 百度(baidu)
    public static final String baiduAdRequest = "baidu_ad_request";
    /**
     * Same seven kinds as the klein group.
     */
    public static final String baiduAdFill = "baidu_ad_fill";
    public static final String baiduAdImpression = "baidu_ad_impression";
    public static final String baiduAdClick = "baidu_ad_click";
    public static final String baiduAdRewardDone = "baidu_ad_reward_done";
    public static final String baiduAdError = "baidu_ad_error";
    public static final String baiduAdShow = "baidu_ad_show";

    // sigmob
    public static final String sigmobAdRequest = "sigmob_ad_request";
    /**
     * Same seven kinds as the klein group.
     */
    public static final String sigmobAdFill = "sigmob_ad_fill";
    public static final String sigmobAdImpression = "sigmob_ad_impression";
    public static final String sigmobAdClick = "sigmob_ad_click";
    public static final String sigmobAdRewardDone = "sigmob_ad_reward_done";
    public static final String sigmobAdError = "sigmob_ad_error";
    public static final String sigmobAdShow = "sigmob_ad_show";

    // inmobi
    public static final String inmobiAdRequest = "inmobi_ad_request";
    /**
     * Same seven kinds. The prefix is written inmobi, all lower case, unlike the inMobi field in
     * Config.
     */
    public static final String inmobiAdFill = "inmobi_ad_fill";
    public static final String inmobiAdImpression = "inmobi_ad_impression";
    public static final String inmobiAdClick = "inmobi_ad_click";
    public static final String inmobiAdRewardDone = "inmobi_ad_reward_done";
    public static final String inmobiAdError = "inmobi_ad_error";
    public static final String inmobiAdShow = "inmobi_ad_show";

}
