package com.mellador.unionsdk.model;

/**
 * 广告方案
 */
public class Plan {
}
