/*
 * End-to-end format tests. startOnce boots the SDK against a local config server with five CSJ
 * positions. Each test then shows one format through UnionSdkUtils, runs the looper and compares
 * the callbacks heard in order. The callback list, window manager and game are static and shared
 * with NetworksTest, so only the first call does the slow start, and later calls restore the
 * window manager and empty the list. shown, tap and collect walk the content view tree to find
 * views that are displayed.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellador.unionsdk.ad.AdConfigManager;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.utils.Utils;

import configserver.ConfigServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Each format shown and closed through UnionSdkUtils at its default position (CSJ serves them all). */
@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> heard;

    @Before
    public void start() throws Exception {
        // Five positions with posType 1 to 5, each holding a single placement of network type 2.
        heard = startOnce(folder.getRoot(), "csj", position(101, 1, 2, "945001", 1), position(102, 2, 2, "946001", 1),
                position(103, 3, 2, "887001", 1), position(104, 4, 2, "948001", 1), position(105, 5, 2, "947001", 1));
    }

    @Test
    public void rewardVideoShowsRewardsAndCloses() {
        UnionSdkUtils.showRewardVideo();
        TestSupport.run(500);
        assertEquals("[onRewardVideoShow, onRewardVideoComplete, onRewardVideoClose]", heard.toString());
    }

    @Test
    public void interstitialShowsAndCloses() {
        UnionSdkUtils.showInterstitial();
        TestSupport.run(500);
        assertEquals("[onInterstitialShow, onInterstitialClose]", heard.toString());
    }

    @Test
    public void splashShowsAndClosesWhenItsTimeIsOver() {
        // The splash closes on its own: onSplashShow comes within 500 ms, and onSplashClose only
        // after a further 3000 ms.
        UnionSdkUtils.showSplash();
        TestSupport.run(500);
        assertEquals("[onSplashShow]", heard.toString());
        TestSupport.run(3000);
        assertEquals("[onSplashShow, onSplashClose]", heard.toString());
    }

    @Test
    public void bannerShowsAndIsRemoved() {
        UnionSdkUtils.showBanner();
        TestSupport.run(500);
        assertEquals("[onBannerShow]", heard.toString());
        UnionSdkUtils.removeBanner();
        TestSupport.run(100);
        assertEquals("[onBannerShow, onBannerRemoved]", heard.toString());
    }

    @Test
    public void feedRendersAndIsRemoved() {
        UnionSdkUtils.showFeed(600, 300);
        TestSupport.run(500);
        assertEquals("[onFeedRenderSuccess]", heard.toString());
        // One shown view with text X is present while the feed is up, and none after removal.
        assertEquals(1, shown("X", null).size());
        UnionSdkUtils.removeFeed();
        TestSupport.run(100);
        assertEquals(0, shown("X", null).size());
    }

    // Shared with NetworksTest.

    private static List<String> callbacks;
    private static Object window;
    static Game game;

    /** A game config position whose only tier is one network's placement, at price 1. */
    static String position(long id, int posType, int type, String posId, int basePrice) {
        // Builds the JSON by concatenation, so posId must hold no quotes. For example,
        // position(101, 1, 2, "945001", 1) gives id 101 with one tier holding posId 945001, named
        // n945001.
        return "{\"id\":" + id + ",\"posType\":" + posType + ",\"totalCacheCount\":1,\"nonPriceCacheCount\":1,"
                + "\"hierarchies\":[[{\"type\":" + type + ",\"posId\":\"" + posId + "\",\"posName\":\"n" + posId
                + "\",\"basePrice\":" + basePrice + ",\"biddingPrice\":1,\"limit\":10}]]}";
    }

    /**
     * The first call starts the SDK as a game does (local config naming the networks, game config
     * with these positions from the config server stand-in) and lets the waterfalls fill. Each call
     * gives back the game's one window manager (Robolectric makes a new one per test) and returns the
     * callbacks heard, emptied.
     */
    static List<String> startOnce(File dir, String networks, String... positions) throws Exception {
        // On later calls dir, networks and positions are ignored, so every test gets the setup of
        // whichever test called first.
        if (callbacks != null) {
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sDefaultWindowManager", window);
            callbacks.clear();
            return callbacks;
        }
        Files.write(new File(dir, "game.json").toPath(), ("{\"appId\":\"game\",\"open\":1,\"status\":1,\"platformConfig\":{},"
                + "\"posInfo\":[" + String.join(",", positions) + "]}").getBytes(StandardCharsets.UTF_8));
        StringBuilder local = new StringBuilder("{\"unionSdkAppId\":\"game\",\"logEnable\":1,\"UMChannel\":\"test\"");
        // networks is comma-separated, and each name gets the same appId, appName and appKey
        // block.
        for (String network : networks.split(",")) {
            local.append(",\"").append(network).append("\":{\"appId\":\"app\",\"appName\":\"game\",\"appKey\":\"key\"}");
        }
        ConfigServer server = new ConfigServer(dir);
        System.setProperty("unionsdk.server", server.start());
        TestSupport.startGame();
        window = WindowManagerGlobal.getInstance();
        callbacks = TestSupport.recordCallbacks();
        // Keeps the loaded game in the static field for other tests to read.
        AdConfigManager.setGameListener(loaded -> game = loaded);
        UnionSdkUtils.init(local.append('}').toString());
        UnionSdkUtils.initStat();
        UnionSdkUtils.initAdv();
        // Polls up to 200 times at 50 ms, about 10 s of looper time, until the first callback
        // arrives.
        for (int i = 0; i < 200 && callbacks.isEmpty(); i++) {
            TestSupport.run(50);
        }
        server.stop();
        assertEquals("[onUnionSdkInitSuccess]", callbacks.toString());
        // Another 3000 ms of looper time passes before the list is emptied, so no callback from
        // the start leaks into a test.
        TestSupport.run(3000);
        callbacks.clear();
        return callbacks;
    }

    /** The shown views in the game's content with this text, or of this class when text is null. */
    static List<View> shown(String text, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(Utils.getActivity().findViewById(android.R.id.content), text, type, found);
        return found;
    }

    /** Taps the one shown view with this text (an image when null), as the player does. */
    static void tap(String text) {
        // Null text means an ImageView; otherwise it looks for a TextView with exactly that text.
        // Exactly one such view must be shown, or the test fails.
        List<View> found = shown(text, text == null ? ImageView.class : TextView.class);
        assertEquals(text + " shown once", 1, found.size());
        found.get(0).performClick();
        TestSupport.run(100);
    }

    private static void collect(View view, String text, Class<?> type, List<View> found) {
        // isShown needs the view and all its ancestors to be visible, so children of hidden
        // containers are never added even though the walk still visits them.
        if (view.isShown() && (type == null || type.isInstance(view))
                && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), text, type, found);
        }
    }
}
