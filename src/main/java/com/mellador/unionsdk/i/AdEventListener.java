package com.mellador.unionsdk.i;

/**
 * platformKey and eventName arrive as separate strings; onAdDone takes neither.
 */
public interface AdEventListener {

    void onAdDone();

    void onAdEvent(String platformKey, String eventName);

    void onAdFailEvent(String platformKey, String eventName);

    void onAdClickEvent(String platformKey, String eventName);
}
