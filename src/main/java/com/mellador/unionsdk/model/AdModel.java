/*
 * One cached ad, held as an untyped object with two int prices.
 */
package com.mellador.unionsdk.model;

/**
 * 缓存的广告：第三方广告对象及其价格
 */
public class AdModel {
    public Object thirdPartAd;
    public int price;
    public int basePrice;
}
