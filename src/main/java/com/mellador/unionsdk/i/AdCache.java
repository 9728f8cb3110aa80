/*
 * Declares the contract of an ad store keyed by plan and format, which callers can query for
 * counts and contents, update per position, and empty or release.
 */
package com.mellador.unionsdk.i;

import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.model.AdModel;

import java.util.HashMap;
import java.util.List;

public interface AdCache {

    int getAdCount(String planId, AdFormat format);

    HashMap<String, List<AdModel>> getCacheMap(int type);

    void recordPosId(int adType, String planId, String posName);

    void removeAd(String posId, String posKey);

    void clearCache();

    void release();

    boolean hasCache(AdFormat adFormat);
}
