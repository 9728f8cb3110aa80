/*
 * Drives every network's adapter through the public show calls against one shared game config
 * started by FormatsTest.startOnce. Each test asserts the exact callback sequence the game hears.
 * Shows are given simulated time with TestSupport.run, and closes are done by tapping views found
 * by label or class. heard is the shared recorded list, and fullScreen clears it between formats
 * so that later assertions start empty.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.FormatsTest.position;
import static com.mellador.unionsdk.FormatsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.mellador.unionsdk.model.Platform;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Locale;

/**
 * Each network shows each format it serves and closes it: one game config position per network
 * and format (id = network type * 10 + format type) whose only tier is that network; 39 is a
 * Mintegral bidding position (base price 2). The other tiers' price is 1, below any bid price, so
 * the bid ad ranks first whatever else is cached.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest {

    /**
     * The sequence for a reward video played through: show, then complete, then close.
     */
    private static final String REWARD = "[onRewardVideoShow, onRewardVideoComplete, onRewardVideoClose]";
    private static final String INTERSTITIAL = "[onInterstitialShow, onInterstitialClose]";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> heard;

    @Before
    public void start() throws Exception {
        // A locale that writes a decimal comma, as many devices do: the Mintegral bid price must still be read.
        Locale.setDefault(Locale.GERMANY);
        // The string lists the networks configured locally. Each position gives an id, a format
        // type, a network type, a placement string and a price. Going by id = network * 10 +
        // format, 23 is network 2 with format 3, a splash, which is why showSplash("23") is used
        // below.
        heard = FormatsTest.startOnce(folder.getRoot(), "csj,gdt,mtg,ks,klein,baidu,sigmob,inMobi",
                position(23, 3, 2, "c3", 1), position(24, 4, 2, "c4", 1), position(25, 5, 2, "c5", 1),
                position(11, 1, 1, "g1", 1), position(12, 2, 1, "g2", 1), position(13, 3, 1, "g3", 1),
                position(14, 4, 1, "g4", 1), position(15, 5, 1, "g5", 1),
                position(31, 1, 3, "m1", 1), position(32, 2, 3, "m2", 1), position(33, 3, 3, "m3", 1),
                position(34, 4, 3, "m4", 1), position(39, 1, 3, "mbid", 2),
                position(41, 1, 4, "41", 1), position(42, 2, 4, "42", 1), position(81, 1, 8, "81", 1),
                position(82, 2, 8, "82", 1), position(91, 1, 9, "b1", 1), position(92, 2, 9, "b2", 1),
                position(101, 1, 10, "s1", 1), position(102, 2, 10, "s2", 1),
                position(112, 2, 11, "112", 1), position(113, 3, 11, "113", 1));
    }

    @Test
    public void csjSplashSkipsAndBannerAndFeedCloseByDislike() {
        UnionSdkUtils.showSplash("23");
        TestSupport.run(500);
        // Each show gets 500 ms of simulated time to load and render before its close control is
        // tapped.
        tap("Skip");
        UnionSdkUtils.showBanner("24");
        TestSupport.run(500);
        tap("X");
        UnionSdkUtils.showFeed("25");
        TestSupport.run(500);
        tap("X");
        // The feed reports only its render success, and closing it by X adds no callback, unlike
        // the banner's onBannerRemoved.
        assertEquals("[onSplashShow, onSplashClose, onBannerShow, onBannerRemoved, onFeedRenderSuccess]", heard.toString());
        // No view labelled X is left, so the closes did take the banner and feed views down.
        assertEquals(0, FormatsTest.shown("X", null).size());
    }

    @Test
    public void gdtShowsAndClosesEachFormat() {
        fullScreen("11", "12");
        UnionSdkUtils.showSplash("13");
        TestSupport.run(500);
        tap("Skip");
        UnionSdkUtils.showBanner("14");
        TestSupport.run(500);
        tap("X");
        UnionSdkUtils.showFeed("15");
        TestSupport.run(500);
        tap("X");
        assertEquals("[onSplashShow, onSplashClose, onBannerShow, onBannerRemoved, onFeedRenderSuccess]", heard.toString());
        assertEquals(0, FormatsTest.shown("X", null).size());
    }

    @Test
    public void mintegralShowsAndClosesEachFormat() {
        fullScreen("31", "32");
        UnionSdkUtils.showBanner("34");
        TestSupport.run(500);
        tap("X");
        UnionSdkUtils.showSplash("33");
        TestSupport.run(500);
        // Nothing is tapped for this splash, which closes on its own: onSplashClose is missing
        // after 500 ms and present 3 s later.
        assertEquals("[onBannerShow, onBannerRemoved, onSplashShow]", heard.toString());
        TestSupport.run(3000);
        assertEquals("[onBannerShow, onBannerRemoved, onSplashShow, onSplashClose]", heard.toString());
    }

    @Test
    public void mintegralBidSetsPriceAndTokenAndItsAdShows() {
        // This reads the single tier platform of position 39 from the config FormatsTest loaded,
        // whose bid during start-up has filled in the fields checked below.
        Platform bidder = FormatsTest.game.posInfo.stream().filter(p -> p.id == 39).findFirst().get().hierarchies.get(0).get(0);
        assertEquals("bid__mbid", bidder.mtgBiddingToken);
        // A price in this range shows the bid price was read correctly despite the German default
        // locale.
        assertTrue(bidder.originBiddingPrice >= 0.5 && bidder.originBiddingPrice <= 5);
        // biddingPrice is the origin price times 7, truncated to an int. For example, an origin
        // price of 2.5 gives 17.5, which becomes 17.
        assertEquals((int) (bidder.originBiddingPrice * 7), bidder.biddingPrice);
        // Clearing the log leaves only the events of this show to match below.
        ShadowLog.clear();
        UnionSdkUtils.showRewardVideo("39");
        TestSupport.run(500);
        assertEquals(REWARD, heard.toString());
        // The impression event carries the unscaled origin price, and concatenating a double uses
        // Double.toString, which writes a decimal point in any locale.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(
                log -> log.msg.contains("ad_impression_price {ID=nmbid_" + bidder.originBiddingPrice + "}")));
    }

    @Test
    public void kuaishouShowsAndClosesEachFormat() {
        // Network 4 is tested for reward and interstitial only, the two formats fullScreen covers.
        fullScreen("41", "42");
    }

    @Test
    public void klevinShowsAndClosesEachFormat() {
        fullScreen("81", "82");
    }

    @Test
    public void baiduShowsAndClosesEachFormat() {
        fullScreen("91", "92");
    }

    @Test
    public void sigmobShowsAndClosesEachFormat() {
        fullScreen("101", "102");
    }

    @Test
    public void inMobiClosesByTheButtonAfterTheCountdown() {
        UnionSdkUtils.showInterstitial("112");
        TestSupport.run(500);
        // After 500 ms only the show has been heard, and no ImageView is on screen yet.
        assertEquals("[onInterstitialShow]", heard.toString());
        assertEquals(0, FormatsTest.shown(null, ImageView.class).size());
        TestSupport.run(3000);
        // After the 3 s countdown, tap(null) taps a view without matching any label.
        tap(null);
        UnionSdkUtils.showSplash("113");
        TestSupport.run(500);
        tap(null);
        assertEquals("[onInterstitialShow, onInterstitialClose, onSplashShow, onSplashClose]", heard.toString());
    }

    /** Shows the reward video, then the interstitial, at these positions; each plays to its close. */
    private void fullScreen(String rewardPosition, String interstitialPosition) {
        UnionSdkUtils.showRewardVideo(rewardPosition);
        TestSupport.run(500);
        assertEquals(REWARD, heard.toString());
        UnionSdkUtils.showInterstitial(interstitialPosition);
        TestSupport.run(500);
        // The interstitial's callbacks follow the three reward callbacks, hence subList(3, ...).
        assertEquals(INTERSTITIAL, heard.subList(3, heard.size()).toString());
        // Clearing lets the caller assert its next formats against an empty list, as the gdt and
        // mtg tests do.
        heard.clear();
    }
}
