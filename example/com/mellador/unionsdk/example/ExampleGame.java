/*
 * Runs the SDK under Robolectric as a game would. It starts a local ConfigServer from a data
 * directory and publishes the address that start returns as the unionsdk.server property. It reads
 * the config JSON, builds an Activity and registers a proxy callback that prints every callback
 * name. It then initialises, waits for init success, and runs each public call in turn while
 * simulated time passes, so each call's callbacks and log lines print under its header. The order
 * matters: log capture first, then the server, context and activity, and the callback before init.
 */
package com.mellador.unionsdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.utils.Utils;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The game's part, run under Robolectric (the Android host here): starts the SDK as a game does,
 * then calls each public call once and prints each callback the game receives and each analytics
 * and stat event, in order.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Volatile because the proxy callback writes it and the wait loop in play reads it, possibly
     * from different threads.
     */
    private volatile boolean initialised;

    @Test
    public void play() throws Exception {
        // Installed before anything else so that log lines written during init are captured too.
        printEvents();
        ConfigServer server = new ConfigServer(new File(System.getProperty("example.data", "example/server")));
        System.setProperty("unionsdk.server", server.start());
        String config = new String(Files.readAllBytes(new File(System.getProperty("example.config", "example/config.json")).toPath()), StandardCharsets.UTF_8);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setContext(RuntimeEnvironment.getApplication());
        Utils.setActivity(activity);
        // The dynamic proxy answers every UnionAdCallback method with the same handler, so new
        // callback methods are printed without code changes; it always returns null.
        UnionSdkUtils.getInstance().registerCallback((UnionAdCallback) Proxy.newProxyInstance(
                UnionAdCallback.class.getClassLoader(), new Class<?>[]{UnionAdCallback.class}, (proxy, method, args) -> {
                    System.out.println("callback " + method.getName());
                    // The |= keeps the flag true once onUnionSdkInitSuccess has arrived, whatever
                    // callbacks follow.
                    initialised |= method.getName().equals("onUnionSdkInitSuccess");
                    return null;
                }));
        UnionSdkUtils.init(config);
        UnionSdkUtils.initStat();
        UnionSdkUtils.initAdv();
        // Each pass(50) is two 50 ms steps, so this waits at most 200 × 100 ms = 20 s of simulated
        // time and stops early on init success.
        for (int i = 0; i < 200 && !initialised; i++) {
            pass(50);
        }
        // A further 61 steps, or 3050 ms simulated, so work started after init can finish before
        // the first call.
        pass(3000);

        call("showSplash", UnionSdkUtils::showSplash, 5000);
        call("showBanner", UnionSdkUtils::showBanner, 2000);
        call("removeBanner", UnionSdkUtils::removeBanner, 500);
        call("showFeed(600, 300)", () -> UnionSdkUtils.showFeed(600, 300), 2000);
        call("removeFeed", UnionSdkUtils::removeFeed, 500);
        call("showInterstitial", UnionSdkUtils::showInterstitial, 3000);
        call("showRewardVideo", UnionSdkUtils::showRewardVideo, 3000);
        call("showRewardVideo(\"abc\")", () -> UnionSdkUtils.showRewardVideo("abc"), 500);
        call("UMEvent", () -> UnionSdkUtils.UMEvent("level_up", "{\"level\":\"2\"}"), 0);
        call("sendRightNow", UnionSdkUtils::sendRightNow, 0);
        System.out.println("getUnionSdkVersion " + UnionSdkUtils.getInstance().getUnionSdkVersion());
        call("release", UnionSdkUtils::release, 0);
        server.stop();
    }

    /**
     * Prints the header before running the call and lets time pass afterwards, so the call's
     * output lands under its own header.
     */
    private static void call(String name, Runnable call, long millis) {
        System.out.println("== " + name);
        call.run();
        pass(millis);
    }

    /** Lets simulated time pass while the SDK's background threads answer. */
    private static void pass(long millis) {
        // Runs millis / 50 + 1 steps because of the <=: 0 still gives one 50 ms step, 500 gives 11
        // and 5000 gives 101.
        for (long t = 0; t <= millis; t += 50) {
            try {
                // The short real sleep gives other threads a moment before the main looper runs
                // what they posted.
                Thread.sleep(3);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Prints the analytics (Umeng) and stat log lines as they are written. */
    private static void printEvents() {
        // The PrintStream is created with autoflush true, so each println reaches this flush.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void flush() {
                String text = toString(StandardCharsets.UTF_8);
                // Only complete lines are handled, and the tail after the last newline stays
                // buffered. With "a\nb", end is 1, "b" is kept and "a" is examined. With no
                // newline, end is -1, everything is kept and the single empty piece matches
                // nothing.
                int end = text.lastIndexOf('\n');
                reset();
                write(text.substring(end + 1).getBytes(StandardCharsets.UTF_8), 0, text.length() - end - 1);
                for (String line : text.substring(0, end + 1).split("\n")) {
                    if (line.contains("/MobclickAgent:") || line.contains("/StatSdk:")) {
                        // Drops everything up to the first '/', so "I/StatSdk: sent" prints as
                        // "StatSdk: sent".
                        System.out.println(line.substring(line.indexOf('/') + 1));
                    }
                }
            }
        }, true, StandardCharsets.UTF_8);
    }
}
