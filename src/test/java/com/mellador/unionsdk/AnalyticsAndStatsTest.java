/*
 * Robolectric tests that check what the SDK logs under the MobclickAgent and StatSdk tags. They
 * cover UMEvent parameter parsing, how AnalyticsEvent adds a value-range label to a param, and
 * which stat events go out after init and after a reward video is shown. messages() reads a tag's
 * log lines back in order, and the other tests use it too.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;

import com.mellador.unionsdk.utils.AnalyticsEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import configserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndStatsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void umEventSendsJsonObjectParamsOrTheBareEvent() {
        TestSupport.startGame();
        // A JSON object becomes event params, and an empty string sends the bare event. The JSON
        // array logs nothing, since only two lines are expected.
        UnionSdkUtils.UMEvent("level", "{\"stage\":\"3\"}");
        UnionSdkUtils.UMEvent("start", "");
        UnionSdkUtils.UMEvent("broken", "[1,2]");
        assertEquals(Arrays.asList("onEventObject level {stage=3}", "onEvent start"), messages("MobclickAgent"));
    }

    @Test
    public void valueRangeLabelsPlacementElseId() {
        // The label goes to Placement when that param is present, otherwise to ID. 2000 gets the
        // exact 2000 label, 1999 falls in 1500 to 2000, 2001 in 2000 to 3000, 4000 in the open top
        // range, and -1 leaves the param unchanged.
        HashMap<String, Object> both = labelled(2000, "Placement", "p", "ID", "b");
        assertEquals("p_2000=x", both.get("Placement"));
        assertEquals("b", both.get("ID"));
        assertEquals("b_1500\u2264x<2000", labelled(1999, "ID", "b").get("ID"));
        assertEquals("b_2000<x<3000", labelled(2001, "ID", "b").get("ID"));
        assertEquals("b_4000\u2264x", labelled(4000, "ID", "b").get("ID"));
        assertEquals("b", labelled(-1, "ID", "b").get("ID"));
    }

    @Test
    public void statEventsReachTheStatSdkAndSendRightNowHandsThemOn() throws Exception {
        // serveGame starts a config server and sets unionsdk.server. The finally block stops the
        // server and clears the property so later tests do not inherit them.
        ConfigServer server = LifecycleTest.serveGame(folder);
        try {
            TestSupport.startGame();
            UnionSdkUtils.init(TestSupport.localConfig("g", "csj", "rewardVideo", "945001"));
            List<String> heard = TestSupport.recordCallbacks();
            UnionSdkUtils.initStat();
            UnionSdkUtils.initAdv();
            LifecycleTest.awaitInit(heard, 1);
            UnionSdkUtils.sendRightNow();
            // The expected list has four lines, so the second sendRightNow adds none.
            UnionSdkUtils.sendRightNow();
            assertEquals(Arrays.asList("preInit version 40", "init version 40",
                    "ad_request 广告请求 {tab1=穿山甲, tab2=945001, ad_t=激励视频}",
                    "ad_fill 广告填充 {tab1=穿山甲, tab2=945001, ad_t=激励视频}"), messages("StatSdk"));
            UnionSdkUtils.showRewardVideo();
            TestSupport.run(0);
            UnionSdkUtils.sendRightNow();
            // The fifth StatSdk line is the request_all event logged once showRewardVideo has run.
            assertEquals("request_all 广告触发 {ad_t=激励视频}", messages("StatSdk").get(4));
        } finally {
            server.stop();
            System.clearProperty("unionsdk.server");
        }
    }

    /**
     * Params come as name and value pairs. build() runs before getParams() so that the map read
     * back includes whatever build adds.
     */
    private static HashMap<String, Object> labelled(long value, String... params) {
        AnalyticsEvent.EventBuilder builder = new AnalyticsEvent.EventBuilder("e").setValue(value);
        for (int i = 0; i < params.length; i += 2) {
            builder.addParam(params[i], params[i + 1]);
        }
        builder.build();
        return builder.getParams();
    }

    static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
