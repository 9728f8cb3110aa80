/*
 * Reports each platform change with a bidding flag, the chosen platform, and completion.
 */
package com.mellador.unionsdk.i;

import com.mellador.unionsdk.model.Platform;

public interface PlatformListener {

    void onPlatformChanged(Platform platform, boolean isBidding);

    void onPlatformSelected(Platform selectedPlatform);

    void onFinished();
}
