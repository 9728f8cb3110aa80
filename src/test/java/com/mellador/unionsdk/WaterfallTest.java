/*
 * Uses ShowRulesTest's start to set up single positions. It checks the waterfall through the Game
 * object, whose tiers the SDK reorders in place, and through counts of analytics requests. After
 * the start-up bids, bidders are repriced and tiers are sorted by price, and tiers that share a
 * price are merged. A tier loads only after every platform of the tier above has failed. Positions
 * that keep failing retry in a limited number of rounds.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.ShowRulesTest.CSJ;
import static com.mellador.unionsdk.ShowRulesTest.MTG;
import static com.mellador.unionsdk.ShowRulesTest.events;
import static com.mellador.unionsdk.ShowRulesTest.p;
import static com.mellador.unionsdk.ShowRulesTest.pass;
import static com.mellador.unionsdk.ShowRulesTest.pos;
import static com.mellador.unionsdk.ShowRulesTest.shown;
import static com.mellador.unionsdk.ShowRulesTest.start;
import static org.junit.Assert.assertEquals;

import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The order in which a position's waterfall loads its tiers, how often it tries again, and how its bidding ads rank. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallTest {

    @Test
    public void biddersAreRepricedAndTiersSortedHighestPriceFirst() {
        // M bids with an empty unit id and fails, so it keeps price 2 and joins B's tier; N wins a bid of at most 35.
        Game game = start(TestSupport.localConfig("game", "csj", "rewardVideo", "", "mtg", "rewardVideo", ""),
                pos(51, 1, 1, p(CSJ, "B", 0, 2, ""), p(MTG, "", 2, 2, ",\"posName\":\"M\""), p(MTG, "N", 2, 60, ""), p(CSJ, "A", 1, 50, "")));
        pass(5000);
        // Worked: A at 50 outranks N's winning bid of at most 35, and M's price of 2 equals B's,
        // so M and B share the last tier.
        assertEquals("[[A], [N], [M, B]]", tiers(game));
    }

    @Test
    public void tiersOfOnePriceJoinRatherThanOneBeingDropped() {
        Game game = start(TestSupport.localConfig("game", "csj", "rewardVideo", "", "mtg", "rewardVideo", ""),
                pos(55, 1, 1, p(CSJ, "A", 0, 1, ""), p(CSJ, "B", 0, 1, ""), p(MTG, "N", 2, 60, "")));
        pass(5000);
        // A and B, both priced 1, end up in one tier below N rather than one replacing the other.
        assertEquals("[[N], [A, B]]", tiers(game));
    }

    @Test
    public void batchWithALostBidderEndsWhenTheOthersHaveAnsweredAndTheRoundsGoOn() {
        // M's bid fails, so it is not requested; B fills, yet with no priority ad cached the position loads again.
        start(TestSupport.localConfig("game", "csj", "rewardVideo", "", "mtg", "rewardVideo", ""),
                pos(56, 1, 2, p(MTG, "", 2, 2, ",\"posName\":\"M\"") + "," + p(CSJ, "B", 0, 2, "")));
        pass(20000);
        // Four bid requests for M within 20 s show the position keeps going through rounds after
        // the batch ends.
        assertEquals(4, events("ad_bidding_request {ID=M}"));
    }

    /** The position's tiers by placement name, in load order. */
    private static String tiers(Game game) {
        List<List<String>> tiers = new ArrayList<>();
        // Only the first position is read, since each test here sets up a single position.
        for (List<Platform> tier : game.posInfo.get(0).hierarchies) {
            List<String> names = new ArrayList<>();
            for (Platform platform : tier) {
                names.add(platform.posName);
            }
            tiers.add(names);
        }
        return tiers.toString();
    }

    @Test
    public void nextTierLoadsOnlyWhenEveryPlatformOfTheTierFailed() {
        String x = p(CSJ, "", 0, 30, ",\"posName\":\"X\""), w = p(CSJ, "", 0, 20, ",\"posName\":\"W\"");
        start(TestSupport.localConfig("game", "csj", "rewardVideo", ""),
                pos(52, 1, 1, x, p(CSJ, "Y", 1, 20, "") + "," + w, p(CSJ, "Z", 1, 10, "")));
        pass(5000);
        // X alone fails, so the next tier loads; there Y fills though W fails, so Z's tier waits.
        assertEquals(1, events("union_ad_request {ID=X}"));
        assertEquals(1, events("union_ad_request {ID=Y}"));
        assertEquals(1, events("union_ad_request {ID=W}"));
        assertEquals(0, events("union_ad_request {ID=Z}"));
    }

    @Test
    public void failingPositionTriesFourRoundsThenTwoMoreAfterEachFinishedShow() {
        // F's id is refused, so every round fails. Removing the banner shown from the local config finishes a show.
        start(TestSupport.localConfig("game", "csj", "banner", "d1"), pos(53, 4, 1, p(CSJ, "", 0, 10, ",\"posName\":\"F\"")));
        pass(3000);
        // There are four rounds in the first 3 s, and after that none until a show finishes.
        assertEquals(4, events("union_ad_request {ID=F}"));
        UnionSdkUtils.showBanner();
        pass(1000);
        UnionSdkUtils.removeBanner();
        pass(3000);
        // The finished show allows two more rounds: 4 + 2 = 6.
        assertEquals(6, events("union_ad_request {ID=F}"));
    }

    @Test
    public void biddingPositionShowsTheHighestPricedCachedAdThenTheHigherBasePrice() {
        start(TestSupport.localConfig("game", "csj", "rewardVideo", "", "mtg", "rewardVideo", ""),
                pos(54, 1, 2, p(CSJ, "B", 0, 50, "") + "," + p(CSJ, "A", 1, 50, "") + "," + p(CSJ, "H", 0, 70, ""), p(MTG, "M", 2, 0, "")));
        pass(5000);
        for (int i = 0; i < 2; i++) {
            UnionSdkUtils.showRewardVideo();
            pass(1000);
        }
        // H is last in its tier but priced highest; A and B share a price, and A's basePrice is higher.
        assertEquals("[H, A]", shown().toString());
    }
}
