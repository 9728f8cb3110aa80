package com.mellador.unionsdk.i;

/**
 * posId and posName arrive as separate strings; onAdDone takes neither.
 */
public interface AdEventListener {

    void onAdDone();

    void onAdShow(String posId, String posName);

    void onAdFail(String posId, String posName);

    void onAdClose(String posId, String posName);
}
