/*
 * Builds an adapter by calling the no-argument constructor of the class the platform type gives,
 * then casting it to UnionAdCallback2; any Throwable, a failed cast included, becomes null.
 */
package com.mellador.unionsdk.ad;

import com.mellador.unionsdk.i.UnionAdCallback2;

/**
 * 按平台创建广告适配器；创建失败（如该平台没有配置）时返回 null
 */
public class AdapterFactory {

    public UnionAdCallback2 create(AdConfigManager.AdPlatformType type) {
        try {
            return (UnionAdCallback2) type.getAdClass().getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
