/*
 * Checks that release tears down the SDK's runtime state and that initAdv alone can build it
 * again. The test serves a one-position game config from a loopback ConfigServer and starts the
 * SDK with a matching local config. It waits for the first init success and a filled cache, then
 * releases and calls initAdv again. The same recorded list is kept throughout, so init successes
 * are counted cumulatively.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.mellador.unionsdk.ad.AdConfigManager;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Game "g": one reward position (101) served by one CSJ placement. */
    static final String GAME = "{\"appId\":\"g\",\"platformConfig\":{},\"posInfo\":[{\"id\":101,\"posType\":1,"
            + "\"totalCacheCount\":1,\"nonPriceCacheCount\":1,\"hierarchies\":[[{\"type\":2,\"posId\":\"945001\","
            + "\"posName\":\"csj_reward\",\"limit\":10}]]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void releaseDropsConfigAdsAndActivityAndInitAdvStartsAgain() throws Exception {
        ConfigServer server = serveGame(folder);
        try {
            TestSupport.startGame();
            UnionSdkUtils.init(TestSupport.localConfig("g", "csj", "rewardVideo", "945001"));
            List<String> heard = TestSupport.recordCallbacks();
            UnionSdkUtils.initAdv();
            // GAME sets a cache target of 1 for position 101, which is why exactly one csj reward
            // ad is expected once the preload has run.
            awaitInit(heard, 1);
            Platform csj = new Platform(AdConfigManager.AdPlatformType.csj.getType(), "945001", "csj_reward");
            assertEquals(1, AdManager.getInstance().getAdCount(csj, AdFormat.rewardVideo));

            UnionSdkUtils.release();
            assertNull(AdConfigManager.getInstance());
            // After release the cached reward ad must be gone, and the activity handed over by
            // startGame must be unset as well.
            assertEquals(0, AdManager.getInstance().getAdCount(csj, AdFormat.rewardVideo));
            assertNull(Utils.getActivity());

            // No new init or startGame call comes before this, so initAdv has to work from what is
            // left after release.
            UnionSdkUtils.initAdv();
            assertNotNull(AdConfigManager.getInstance());
            // heard was never cleared, so the second init success makes the count 2.
            awaitInit(heard, 2);
            assertEquals(1, AdManager.getInstance().getAdCount(csj, AdFormat.rewardVideo));
            assertEquals(BuildConfig.VERSION_NAME, UnionSdkUtils.getInstance().getUnionSdkVersion());
        } finally {
            server.stop();
            System.clearProperty("unionsdk.server");
        }
    }

    /** Serves GAME as g.json from a loopback config server that the SDK's URLs are sent to. */
    static ConfigServer serveGame(TemporaryFolder folder) throws Exception {
        Files.write(folder.newFile("g.json").toPath(), GAME.getBytes(StandardCharsets.UTF_8));
        ConfigServer server = new ConfigServer(folder.getRoot());
        // The address returned by start goes into the property that the SDK reads, and it must be
        // set before initAdv fetches the game config.
        System.setProperty("unionsdk.server", server.start());
        return server;
    }

    /** Waits until the game heard its n-th init success, then lets the preload fill. */
    static void awaitInit(List<String> heard, int n) {
        // Each run(50) call covers two 50 ms steps, which is 100 ms of simulated time, so at most
        // 100 polls allow about 10 s for the callback.
        for (int i = 0; i < 100 && Collections.frequency(heard, CallbackNames.unionSdkInitSuccess) < n; i++) {
            TestSupport.run(50);
        }
        // The check is for equality rather than "at least", so a duplicated init success also
        // fails the test.
        assertEquals(n, Collections.frequency(heard, CallbackNames.unionSdkInitSuccess));
        // After init success the preload still needs time to fill the cache before any count is
        // read.
        TestSupport.run(500);
    }
}
