/*
 * Checks that AdManager.initSdks builds, for each format, the list of configured networks that
 * both have a placement for that format and serve it. It also checks that AdapterFactory returns
 * null for mtg.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdConfigManager.AdPlatformType;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.ad.AdapterFactory;
import com.mellador.unionsdk.model.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void platformsAreTheConfiguredNetworksThatServeEachFormat() {
        TestSupport.startGame();
        // ks has a splash placement but does not serve splash; mtg has no config at all.
        UnionSdkUtils.init(TestSupport.localConfig("game",
                "inMobi", "interstitial,splash", "im1",
                "ks", "rewardVideo,splash", "ks1",
                "csj", "rewardVideo,banner,interstitial", "csj1"));
        AdManager.getInstance().initSdks();

        // csj comes first in each expected list even though it was configured last.
        assertEquals("[csj:csj1, ks:ks1]", names(AdManager.getInstance().getPlatforms(AdFormat.rewardVideo)));
        assertEquals("[csj:csj1, inMobi:im1]", names(AdManager.getInstance().getPlatforms(AdFormat.interstitial)));
        assertEquals("[inMobi:im1]", names(AdManager.getInstance().getPlatforms(AdFormat.splash)));
        assertEquals("[csj:csj1]", names(AdManager.getInstance().getPlatforms(AdFormat.banner)));
        // No network is configured for feed, so its list is empty.
        assertEquals("[]", names(AdManager.getInstance().getPlatforms(AdFormat.feed)));
        assertNull(new AdapterFactory().create(AdPlatformType.mtg));
    }

    private static String names(List<Platform> platforms) {
        List<String> names = new ArrayList<>();
        for (Platform p : platforms) {
            // Each platform is written as network name, a colon, then posId.
            names.add(p.getPlatform().name() + ":" + p.posId);
        }
        return names.toString();
    }
}
