/*
 * Tests how Utils.invokeCallback reaches the game. A registered UnionAdCallback comes before any
 * engine, a Unity activity gets a UnityPlayer message, and a Cocos activity gets a script posted
 * to run on a later looper turn. It also checks that Logger follows the config's logEnable over
 * its own switch. The @Before resets the callback, config, activities and engine type because all
 * of them are static and outlive a single test.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;
import com.unity3d.player.UnityPlayer;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbacksTest {

    @Before
    public void noGameYet() {
        UnionSdkUtils.getInstance().registerCallback(null);
        UnionSdkUtils.getInstance().setConfig(null);
        UnityPlayer.currentActivity = null;
        Utils.clearActivity();
        Utils.setEngineType(null);
    }

    @Test
    public void registeredCallbackHearsTheNamedMethodBeforeAnyEngine() {
        List<String> heard = TestSupport.recordCallbacks();
        // The Unity engine type is set, yet the registered callback takes the event and nothing
        // reaches UnityPlayer.
        Utils.setEngineType(Utils.EngineType.Unity);
        Utils.invokeCallback(CallbackNames.rewardVideoShow);
        assertEquals(Arrays.asList("onRewardVideoShow"), heard);
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
    }

    @Test
    public void unityGameGetsAMessageToUnionSdkCallback() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // With the Utils activity cleared, findAct finds the activity through
        // UnityPlayer.currentActivity.
        assertSame(activity, Utils.findAct());
        Utils.invokeCallback(CallbackNames.bannerShow);
        assertEquals(Arrays.asList("unionSdkCallback onBannerShow "), AnalyticsAndStatsTest.messages("UnityPlayer"));
    }

    @Test
    public void cocosGameGetsTheScriptEvaluatedOnItsGlThread() {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        assertSame(activity, Utils.findAct());
        Utils.invokeCallback(CallbackNames.splashClose);
        // Nothing is evaluated until the looper runs, so the script is posted rather than run at
        // once.
        assertTrue(AnalyticsAndStatsTest.messages("Cocos2dxJavascriptJavaBridge").isEmpty());
        TestSupport.run(0);
        assertEquals(Arrays.asList("unionSdkCallback.onSplashClose()"), AnalyticsAndStatsTest.messages("Cocos2dxJavascriptJavaBridge"));
    }

    @Test
    public void loggerFollowsTheConfigsLogEnableElseTheSwitch() {
        Utils.setContext(RuntimeEnvironment.getApplication());
        Logger.setLogEnabled(true);
        Logger.logError("a", "on");
        // logEnable 2 silences b even though the switch is on, and logEnable 1 lets c through with
        // the switch off. Once the config is cleared the switch decides, so d, logged with the
        // switch off, is dropped.
        UnionSdkUtils.init("{\"logEnable\":2}");
        Logger.logError("b", "config 2");
        Logger.setLogEnabled(false);
        UnionSdkUtils.init("{\"logEnable\":1}");
        Logger.logError("c", "config 1");
        UnionSdkUtils.getInstance().setConfig(null);
        Logger.logError("d", "off");
        assertEquals(Arrays.asList("tag : a, msg : on", "tag : c, msg : config 1"), AnalyticsAndStatsTest.messages("UnionSdk"));
    }

}
