/*
 * Plain holder that pairs a position id with its name.
 */
package com.mellador.unionsdk.model;

/**
 * 本地配置中的一个广告位
 */
public class PosInfo {
    public String posId;
    public String posName;
}
