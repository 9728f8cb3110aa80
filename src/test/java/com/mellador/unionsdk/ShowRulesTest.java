/*
 * Besides its own tests, this class provides the helpers that TimeoutTest and WaterfallTest
 * import. start builds the SDK from a local config and a hand-written Game without any config
 * server. pos and p assemble the position and platform JSON, and pass advances simulated time and
 * drains the background loopers. events and shown read analytics lines logged under the
 * MobclickAgent tag. heard is static and replaced by every start, so it only ever holds the
 * callbacks of the latest run.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Which cached ad a request shows, how long banner and feed ads are kept, and how failed shows are retried.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowRulesTest {
    /**
     * These are the network codes written into a platform's type field.
     */
    static final int GDT = 1, CSJ = 2, MTG = 3;
    /**
     * It is static so other test classes can import it, and each call to start assigns a new list.
     */
    static List<String> heard;

    /** Starts the SDK with a local config and a game config of the given positions, as AdConfigManager does. */
    static Game start(String config, String... positions) {
        TestSupport.startGame();
        UnionSdkUtils.init(config);
        heard = TestSupport.recordCallbacks();
        // The network SDKs are set up first and the positions second, the same order as the SDK's
        // own start-up.
        AdManager.getInstance().initSdks();
        // Only platformConfig and posInfo are given, so appId stays unset in this Game.
        Game game = new Gson().fromJson("{\"platformConfig\":{},\"posInfo\":[" + String.join(",", positions) + "]}", Game.class);
        AdManager.getInstance().init(Utils.getContext(), game);
        // Callbacks caused by start-up are dropped, so tests assert only what their own calls
        // cause.
        heard.clear();
        return game;
    }

    /** A position: id, format type, cache target (total and non-price), and its tiers. */
    static String pos(long id, int type, int cache, String... tiers) {
        // Both cache targets take the same value. Each tier string becomes one inner array, so
        // pos(1, 4, 1, "a", "b") gives [[a],[b]], while a single tier "a,b" gives [[a,b]].
        return "{\"id\":" + id + ",\"posType\":" + type + ",\"totalCacheCount\":" + cache + ",\"nonPriceCacheCount\":" + cache
                + ",\"hierarchies\":[[" + String.join("],[", tiers) + "]]}";
    }

    /** A platform: network type, placement id (also its name), basePrice, biddingPrice, then other fields. */
    static String p(int type, String id, int base, int bid, String more) {
        // more is appended as is and must start with a comma. Because it comes after the defaults,
        // tests use it to give limit or posName again, and they expect that later value to apply.
        return "{\"type\":" + type + ",\"posId\":\"" + id + "\",\"posName\":\"" + id + "\",\"basePrice\":" + base
                + ",\"biddingPrice\":" + bid + ",\"limit\":10" + more + "}";
    }

    /** Lets simulated time pass, then waits until the SDK's background threads have done what is due. */
    static void pass(long millis) {
        TestSupport.run(millis);
        // The main looper was already advanced by run. idle only runs tasks that are already due
        // on the other loopers, and loopers of finished threads are skipped.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** How many analytics events were logged whose name and params start with the given text. */
    static int events(String name) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            // Events with params are logged as onEventObject followed by the name and a param map,
            // plain events as onEvent. The prefix match lets callers pass a name with params, such
            // as "union_ad_request {ID=X}".
            if (item.msg.startsWith("onEventObject " + name) || item.msg.equals("onEvent " + name)) {
                n++;
            }
        }
        return n;
    }

    /** The placements shown so far, in order. */
    static List<String> shown() {
        List<String> names = new ArrayList<>();
        // Because \w also matches underscores, the greedy group runs to the last underscore within
        // that run of word characters. For example, ID=C_x gives C.
        Pattern show = Pattern.compile("onEventObject ad_show_time \\{ID=(\\w*)_");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            Matcher m = show.matcher(item.msg);
            if (m.find()) {
                names.add(m.group(1));
            }
        }
        return names;
    }

    @Test
    public void bannerSkipsAPlatformOnceAfterItFailsAndNoLongerTriesItAfterThreeFailures() {
        // The mtg placement id is empty, so every show of it fails and csj serves the retry. mtg is tried once a request
        // (the retry skips it), and not at all once it has failed three times.
        start(TestSupport.localConfig("game", "csj", "banner", "", "mtg", "banner", ""),
                pos(11, 4, 1, p(MTG, "", 0, 20, ""), p(CSJ, "C", 1, 10, "")));
        // This gives the preload time to fill before the first show.
        pass(2000);
        List<Integer> mtgTries = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            UnionSdkUtils.showBanner();
            pass(1500);
            // events returns a running total, so the list holds cumulative counts of mtg requests.
            mtgTries.add(events("mtg_ad_request"));
        }
        // Each of the first three requests tries mtg once, giving 1, 2 and 3. After the third
        // failure the fourth request adds none, so the total stays at 3.
        assertEquals("[1, 2, 3, 3]", mtgTries.toString());
        assertEquals("[C, C, C, C]", shown().toString());
    }

    @Test
    public void failedGdtBannerLeavesTheCacheSoLaterRequestsStillShowABanner() {
        // The gdt placement id is empty, so its banner fails once loaded for the show, and csj serves the retry.
        start(TestSupport.localConfig("game", "csj", "banner", "", "gdt", "banner", ""),
                pos(15, 4, 1, p(GDT, "", 0, 20, ""), p(CSJ, "C", 1, 10, "")));
        pass(2000);
        for (int i = 0; i < 3; i++) {
            UnionSdkUtils.showBanner();
            pass(1500);
        }
        // Every show lands on C, and the game hears a show each time and never a failure.
        assertEquals("[C, C, C]", shown().toString());
        assertEquals("[onBannerShow, onBannerShow, onBannerShow]", heard.toString());
    }

    @Test
    public void aSpentOrRepelledPlatformIsHeldBackUnlessTheWholeTierIs() {
        // A 600 s impression limit means none of the 1 s shows below uses up an ad.
        String keep = ",\"impression_time_limit\":600";
        // Tier 1 holds A, which is allowed one show, and B, which is repelled for 5 s after a
        // show. Tier 2 holds D. The cache target of 3 lets all three load.
        start(TestSupport.localConfig("game", "csj", "banner", ""),
                pos(12, 4, 3, p(CSJ, "A", 0, 20, ",\"limit\":1" + keep) + "," + p(CSJ, "B", 0, 20, ",\"repellingTime\":5" + keep),
                        p(CSJ, "D", 0, 10, keep)));
        // Six seconds are enough to load all three tiers' ads before the first show.
        pass(6000);
        for (int i = 0; i < 3; i++) {
            UnionSdkUtils.showBanner();
            pass(1000);
            UnionSdkUtils.removeBanner();
            pass(1000);
        }
        // 2nd: A has used its one show. 3rd: B was shown 2 s ago (repelling 5 s) too, so tier 1's first is used, not D.
        assertEquals("[A, B, A]", shown().toString());
    }

    @Test
    public void feedTakesABasePriceOnePlatformAtOnceAndKeepsItsAdUntilShownForTheLimit() {
        start(TestSupport.localConfig("game", "csj", "feed", ""),
                pos(13, 5, 1, p(CSJ, "P", 1, 20, ",\"limit\":1,\"repellingTime\":600,\"impression_time_limit\":30") + ","
                        + p(CSJ, "R", 0, 20, "")));
        pass(2000);
        // The three shows last 12 s, 20 s and 1 s, and each is followed by a removal.
        for (long millis : new long[]{12000, 20000, 1000}) {
            UnionSdkUtils.showFeed();
            pass(millis);
            UnionSdkUtils.removeFeed();
            pass(500);
        }
        // 12 s is short of 30 s, so P keeps its ad; 12 + 20 s uses it up.
        assertEquals("[P, P, R]", shown().toString());
    }

    @Test
    public void bannerAdIsKeptUntilItsShowsAddUpToTheLimitAndTheGameHearsEveryRemoval() {
        start(TestSupport.localConfig("game", "csj", "banner", ""), pos(14, 4, 1, p(CSJ, "C", 0, 20, ",\"impression_time_limit\":30")));
        pass(2000);
        List<Integer> loads = new ArrayList<>();
        // Worked: the shows last 12 s, then 20 s, then 12 s, and 12 + 20 = 32 s reaches the 30 s
        // limit at the second removal.
        for (long millis : new long[]{12000, 20000, 12000}) {
            UnionSdkUtils.showBanner();
            pass(millis);
            UnionSdkUtils.removeBanner();
            pass(1000);
            // The count is cumulative: one load at start-up, then one more after the removal that
            // frees the ad.
            loads.add(events("union_ad_request"));
        }
        // Only the removal that brings the total to 32 s frees the ad, so only then a new one loads.
        assertEquals("[1, 2, 2]", loads.toString());
        assertEquals("[onBannerShow, onBannerRemoved, onBannerShow, onBannerRemoved, onBannerShow, onBannerRemoved]", heard.toString());
    }

    @Test
    public void rewardTriesFiveCachedAdsThenTellsTheGameOnce() {
        String tier = "";
        for (int i = 1; i <= 6; i++) {
            // This builds one tier of six gdt platforms, g1 to g6, all at the same prices.
            tier += (i > 1 ? "," : "") + p(GDT, "g" + i, 0, 10, "");
        }
        // A cache target of 6 lets all six ads load before they expire.
        start(TestSupport.localConfig("game", "gdt", "rewardVideo", ""), pos(31, 1, 6, tier));
        pass(2000);
        // Cached gdt reward ads expire after 30 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        UnionSdkUtils.showRewardVideo();
        pass(4500);
        // Six ads expired, yet only five expiry events are logged, because the show gives up after
        // its fifth try.
        assertEquals(5, events("tsa_ad_cache_expired"));
        // The game hears one failure and no show.
        assertEquals("[onRewardVideoFail]", heard.toString());
    }

    @Test
    public void splashClosesAfterFiveFailedShowsAndEachLaterRequestTriesFiveAgain() {
        // Two mtg placements with empty ids take turns, each skipped once after it fails.
        String refused = p(MTG, "", 0, 10, "");
        // The two platforms are identical, both with empty ids and names.
        start(TestSupport.localConfig("game", "mtg", "splash", ""), pos(41, 3, 1, refused + "," + refused));
        pass(1000);
        UnionSdkUtils.showSplash();
        pass(4500);
        // Five failed shows fit in the 4.5 s, after which the game hears a close rather than a
        // failure.
        assertEquals(5, events("mtg_ad_request"));
        assertEquals("[onSplashClose]", heard.toString());
        UnionSdkUtils.showSplash();
        pass(4500);
        // The count is cumulative, so the second request's five tries make 5 + 5 = 10.
        assertEquals(10, events("mtg_ad_request"));
        assertEquals("[onSplashClose, onSplashClose]", heard.toString());
    }
}
