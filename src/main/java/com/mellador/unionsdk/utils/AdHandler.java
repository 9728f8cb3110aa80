/*
 * Handler bound to the given Looper; it adds no behaviour of its own.
 */
package com.mellador.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class AdHandler extends Handler {
    public AdHandler(Looper looper) {
        super(looper);
    }
}
