/*
 * Runs the SDK's start-up against a loopback ConfigServer that serves files from a temporary
 * folder: g1.json as the game config and blocked.txt as a list of blocked device ids. Each test
 * calls start for the game side and then initAdv. Because the HTTP work runs on background threads
 * in real time, tests wait with await. reset releases the SDK, clears the stored config and game
 * listener, and stops the server, so nothing carries over to the next test.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.mellador.unionsdk.ad.AdConfigManager;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.utils.CacheStore;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The start-up jobs against the config server stand-in: local config, block check, game config. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    // Blank csjAppName and a Sigmob id without key keep the local values.
    private static final String GAME = "{\"appId\":\"g1\",\"platformConfig\":{\"csjAppId\":\"csj_remote\","
            + "\"csjAppName\":\"\",\"sigmobAppId\":\"sig_remote\"},"
            + "\"posInfo\":[{\"id\":301,\"posType\":3,\"posName\":\"splash\","
            + "\"hierarchies\":[[{\"type\":2,\"posId\":\"csj_s\",\"posName\":\"csj_s\"}]]}]}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        write("g1.json", GAME);
        // Only another id is listed, so the test device is not blocked unless a test rewrites this
        // file.
        write("blocked.txt", "someone-else\n");
        server = new ConfigServer(folder.getRoot());
        // The SDK reads this property for the server's address, so it must be set before any test
        // calls initAdv.
        System.setProperty("unionsdk.server", server.start());
    }

    @After
    public void reset() {
        UnionSdkUtils.release();
        UnionSdkUtils.getInstance().setConfig(null);
        AdConfigManager.setGameListener(null);
        server.stop();
        System.clearProperty("unionsdk.server");
    }

    @Test
    public void badLocalConfigIsLoggedAndLeavesNoConfig() {
        TestSupport.startGame();
        // The closing brace is missing, so the JSON cannot be parsed.
        UnionSdkUtils.init("{\"unionSdkAppId\":\"g1\"");

        // The first log under the UnionSdk tag is the parse error, at ERROR level, with the SDK's
        // fixed message text.
        ShadowLog.LogItem log = ShadowLog.getLogsForTag("UnionSdk").get(0);
        assertEquals(Log.ERROR, log.type);
        assertEquals("JSON错误", log.msg);
        assertNull(UnionSdkUtils.getInstance().getConfig());
    }

    @Test
    public void gameConfigOverridesLocalIdsThenGameHearsInitSuccess() {
        final List<String> heard = start();
        final Game[] loaded = new Game[1];
        // The listener fires when the game config arrives, and adding to heard places it in order
        // among the callbacks.
        AdConfigManager.setGameListener(game -> {
            loaded[0] = game;
            heard.add("onGameLoaded");
        });
        UnionSdkUtils.initAdv();
        await(() -> heard.contains("onUnionSdkInitSuccess"));

        // The game config is delivered before init success is reported.
        assertEquals("[onGameLoaded, onUnionSdkInitSuccess]", heard.toString());
        assertEquals("g1", loaded[0].appId);
        assertEquals(301, loaded[0].posInfo.get(0).id);
        assertEquals(301, AdManager.getInstance().getPosId(AdFormat.splash));
        Config c = UnionSdkUtils.getInstance().getConfig();
        // Worked: locally csj is app and game. The remote config gives csj_remote and a blank
        // name, so only the csj id changes.
        assertEquals("csj_remote", c.csj.appId);
        assertEquals("game", c.csj.appName);
        assertEquals("app", c.sigmob.appId);
        assertEquals("key", c.sigmob.appKey);
    }

    @Test
    public void downloadedConfigIsCachedAndUsedWhenDownloadFails() throws Exception {
        List<String> heard = start();
        UnionSdkUtils.initAdv();
        await(() -> heard.contains("onUnionSdkInitSuccess"));
        // The downloaded JSON is stored unchanged under CONFIG_CACHE.
        assertEquals(GAME, CacheStore.getString("CONFIG_CACHE", ""));

        UnionSdkUtils.release();
        // With g1.json gone the download fails, so the game loaded below can only come from the
        // cache.
        Files.delete(new File(folder.getRoot(), "g1.json").toPath());
        List<String> again = start();
        final Game[] loaded = new Game[1];
        AdConfigManager.setGameListener(game -> loaded[0] = game);
        UnionSdkUtils.initAdv();
        await(() -> again.contains("onUnionSdkInitSuccess"));
        assertEquals("g1", loaded[0].appId);
    }

    @Test
    public void blockedUserGetsNoGameConfigAndNoAds() throws Exception {
        // Adding this device's own id makes the block check match.
        write("blocked.txt", "someone-else\n" + DeviceConfig.getDeviceId(RuntimeEnvironment.getApplication()) + "\n");
        List<String> heard = start();
        AdConfigManager.setGameListener(game -> heard.add("onGameLoaded"));
        UnionSdkUtils.initAdv();
        // The wait is on the disabled flag, because a blocked start reports no init success to
        // wait for.
        await(() -> AdManager.getInstance().getAdDisabled());

        UnionSdkUtils.showRewardVideo();
        // This waits past the SDK's ad timeout so that the show request has ended.
        TestSupport.run(AdManager.AD_TIMEOUT + 500);
        // The game is told through a toast with the SDK's no-ad text, not through a callback.
        assertEquals("当前无广告", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", heard.toString());
        // Nothing is written to the cache for a blocked user.
        assertEquals("", CacheStore.getString("CONFIG_CACHE", ""));
    }

    /** The game's start-up up to initAdv, with csj and sigmob configured locally. */
    private static List<String> start() {
        TestSupport.startGame();
        List<String> heard = TestSupport.recordCallbacks();
        // The local config gives csj a splash placement csj1 and sigmob a reward placement sig1.
        UnionSdkUtils.init(TestSupport.localConfig("g1", "csj", "splash", "csj1", "sigmob", "rewardVideo", "sig1"));
        // initStat comes before initAdv, as in the game's start-up.
        UnionSdkUtils.initStat();
        return heard;
    }

    /** Lets simulated time pass until the condition holds; background HTTP gets up to 10 s of real time. */
    private static void await(BooleanSupplier condition) {
        // The 10 s deadline is in real time because the server answers on real threads. Each loop
        // also moves simulated time by 100 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            TestSupport.run(50);
        }
        // This fails if the condition is still false when the deadline passes.
        assertTrue(condition.getAsBoolean());
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
