// Stand-in for the InMobi ad SDK, for building and testing this SDK; not the vendor's code.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    /**
     * Empty in this stub, unlike InMobi, whose init starts its SDK with the account id.
     */
    public static void init(Context context, String id) {
    }
}
