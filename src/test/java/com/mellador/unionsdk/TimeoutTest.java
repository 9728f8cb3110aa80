/*
 * Uses ShowRulesTest's helpers to set up five positions, one per format type, each with a single
 * csj platform whose empty id always fails. All five are then requested at once. Nothing is heard
 * before the timeout, and just after it every format except the banner reports its failure. The
 * banner's hold is checked through counts of banner request events.
 */
package com.mellador.unionsdk;

import static com.mellador.unionsdk.ShowRulesTest.CSJ;
import static com.mellador.unionsdk.ShowRulesTest.events;
import static com.mellador.unionsdk.ShowRulesTest.heard;
import static com.mellador.unionsdk.ShowRulesTest.p;
import static com.mellador.unionsdk.ShowRulesTest.pass;
import static com.mellador.unionsdk.ShowRulesTest.pos;
import static com.mellador.unionsdk.ShowRulesTest.start;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the game hears when no ad comes in time (its own class: it shows the loading dialog, see ShowRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class TimeoutTest {

    @Test
    public void eachFormatTellsTheGameWhenNoAdCameInTime() {
        String refused = p(CSJ, "", 0, 10, "");
        start(TestSupport.localConfig("game", "csj", "banner", ""),
                pos(21, 3, 1, refused), pos(22, 1, 1, refused), pos(23, 2, 1, refused), pos(24, 5, 1, refused), pos(25, 4, 1, refused));
        pass(1000);
        UnionSdkUtils.showSplash();
        UnionSdkUtils.showRewardVideo();
        UnionSdkUtils.showInterstitial();
        UnionSdkUtils.showFeed();
        UnionSdkUtils.showBanner();
        // At 3.9 s the timeout has not yet passed, and the next 200 ms takes the test past it.
        pass(3900);
        assertEquals("[]", heard.toString());
        pass(200);
        assertEquals("[onSplashClose, onRewardVideoFail, onInterstitialShowFail, onFeedRenderFail]", heard.toString());
        // The banner tells nothing; it holds its slot for 10 s.
        pass(5500);
        // Counting run's extra step, about 9.75 s have passed since the first banner request. That
        // is still inside the 10 s hold, so this request adds no event.
        UnionSdkUtils.showBanner();
        pass(100);
        assertEquals(1, events("ad_request_all {AdType=banner}"));
        pass(300);
        // About 10.25 s in, the hold has ended, so this request is counted.
        UnionSdkUtils.showBanner();
        pass(100);
        assertEquals(2, events("ad_request_all {AdType=banner}"));
        // Neither banner request added a callback, so the count stays at the four failures.
        assertEquals(4, heard.size());
    }
}
