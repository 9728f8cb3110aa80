/*
 * Provides the game's side of the SDK. startGame sets the application context and an activity, and
 * recordCallbacks registers a proxy callback that logs method names into a list. run advances the
 * main looper's simulated clock, and localConfig builds the JSON passed to init. startGame must
 * come before init, and recordCallbacks before any call whose callbacks a test asserts.
 */
package com.mellador.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Test helpers: the game's side of the start-up, a callback that records, and time. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Sets the context and a fresh activity, as a game does before init. */
    public static Activity startGame() {
        // setup takes the activity through create, start and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setContext(RuntimeEnvironment.getApplication());
        Utils.setActivity(activity);
        return activity;
    }

    /** A registered UnionAdCallback that records the names of the methods the game hears. */
    public static List<String> recordCallbacks() {
        // A copy-on-write list lets callbacks be added from other threads while the test reads it.
        final List<String> heard = new CopyOnWriteArrayList<>();
        UnionAdCallback callback = (UnionAdCallback) Proxy.newProxyInstance(
                UnionAdCallback.class.getClassLoader(), new Class<?>[]{UnionAdCallback.class},
                (proxy, method, args) -> {
                    // equals and hashCode are answered by identity, so the SDK can store and
                    // compare the proxy without these calls being recorded.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    heard.add(method.getName());
                    // Returning null suits the callback methods, which return nothing.
                    return null;
                });
        UnionSdkUtils.getInstance().registerCallback(callback);
        return heard;
    }

    /** Lets the given simulated time pass, giving background threads real time to answer. */
    public static void run(long millis) {
        // Steps are 50 ms and t runs up to millis inclusive, so run(500) takes 11 steps, which is
        // 550 ms of simulated time. run(0) still moves 50 ms.
        for (long t = 0; t <= millis; t += 50) {
            try {
                // A 3 ms real sleep per step gives background threads time to post their results.
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A local config: each network named with its placements, as {"csj":{"rewardVideo":"id"}}. */
    public static String localConfig(String appName, String... networkFormatIds) {
        StringBuilder json = new StringBuilder("{\"unionSdkAppId\":\"" + appName + "\",\"logEnable\":1,\"UMChannel\":\"test\"");
        // Arguments come in threes: network, comma-separated formats, and placement id, so their
        // count must be a multiple of three. For example, ("csj", "splash,banner", "c1") gives csj
        // both formats with placement c1.
        for (int i = 0; i < networkFormatIds.length; i += 3) {
            // Every network gets the same appId, appName and appKey, which StartupTest relies on
            // to tell local values from remote ones.
            json.append(",\"").append(networkFormatIds[i]).append("\":{\"appId\":\"app\",\"appName\":\"game\",\"appKey\":\"key\"");
            for (String format : networkFormatIds[i + 1].split(",")) {
                // posName is the network and the format joined by an underscore, such as
                // csj_banner.
                json.append(",\"").append(format).append("\":[{\"posId\":\"").append(networkFormatIds[i + 2])
                        .append("\",\"posName\":\"").append(networkFormatIds[i]).append('_').append(format).append("\"}]");
            }
            json.append('}');
        }
        return json.append('}').toString();
    }
}
