/*
 * Shares a static context and activity across the SDK and routes callback names to the game.
 * findAct fills the activity from Unity's UnityPlayer.currentActivity or, failing that, from
 * Cocos2dxActivity.sContext, through reflection so that neither engine is a compile-time
 * dependency, and it records which engine answered. invokeCallback calls the named method on the
 * registered UnionAdCallback when one exists. Otherwise it sends the name to Unity, or evaluates
 * it as script on the Cocos GL thread, depending on the recorded engine type.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;

import com.mellador.unionsdk.UnionSdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Utils {

    private static Context context;
    public static Activity activity; // Unity和Cocos都可以通过这种方式获取到Activity

    public enum EngineType {
        Unity,
        CocosCreator,
    }

    private static EngineType engineType;

    /**
     * Unity is tried first, so when both engine classes are present, Unity wins. A non-null
     * activity is kept and returned without a new lookup, and clearActivity forces the next call
     * to look again.
     */
    public static Activity findAct() {
        if (null == activity) {
            activity = findUnityActivity();
        }
        if (null == activity) {
            activity = findCocosActivity();
        }
        return activity;
    }

    private static Activity findUnityActivity() {
        Class<?> upc = null;
        Activity unityActivity = null;
        try {
            upc = Class.forName("com.unity3d.player.UnityPlayer");
            // currentActivity is a static field read, so get ignores its object argument.
            // engineType is set only after the cast succeeds; any failure leaves the result null
            // and engineType unchanged.
            unityActivity = (Activity) upc.getDeclaredField("currentActivity").get(upc);
            engineType = EngineType.Unity;
        } catch (ClassNotFoundException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (NoSuchFieldException ignore) {
        } catch (Throwable ignore) { }
        return unityActivity;
    }

    private static Activity findCocosActivity() {
        Activity cocosActivity = null;
        try {
            Class<?> cocosClz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field contextField = cocosClz.getDeclaredField("sContext");
            contextField.setAccessible(true);
            // sContext is read as the activity. A value that is not an Activity fails the cast,
            // and the Throwable catch turns that into null.
            cocosActivity = (Activity)contextField.get(cocosClz);
            engineType = EngineType.CocosCreator;
        } catch (ClassNotFoundException ignore) {
        } catch (IllegalAccessException ignore) {
        } catch (NoSuchFieldException ignore) {
        } catch (Throwable ignore) { }
        return cocosActivity;
    }

    private static boolean sendUnityMessage(String obj, String method, String msg) {
        // The lookup here only guards the send: a found Unity activity is not stored in the
        // activity field, though engineType is set.
        if (activity == null && findUnityActivity() == null) {
            return false;
        }
        boolean ret = false;
        try {
            Class<?> playerClass = Class.forName("com.unity3d.player.UnityPlayer");
            Method sendMessage = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // UnitySendMessage is called as a static method, so the receiver argument is ignored.
            // The method returns true only when invoke returns without throwing.
            sendMessage.invoke(playerClass, obj, method, msg);
            ret = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Throwable ignore) { }
        return ret;
    }

    private static void evalCocosScript(String script) {
        if (activity == null && findCocosActivity() == null) {
            return;
        }
        try {
            Class<?> cocosClz = Class.forName("org.cocos2dx.lib.Cocos2dxActivity");
            Field contextField = cocosClz.getDeclaredField("sContext");
            contextField.setAccessible(true);
            // The Cocos activity is read again here instead of taken from the activity field, and
            // runOnGLThread is invoked on that instance.
            Object cocosActivityInstance = contextField.get(cocosClz);

            Class<?> bridgeClz = Class.forName("org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge");
            Method evalMethod = bridgeClz.getMethod("evalString", String.class);
            Method runOnGLThread = cocosClz.getDeclaredMethod("runOnGLThread", Runnable.class);

            // evalString runs later on the Cocos GL thread, and any error it raises there is only
            // printed.
            runOnGLThread.invoke(cocosActivityInstance, new Runnable() {
                @Override
                public void run() {
                    try {
                        evalMethod.invoke(null, script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void invokeCallback(String method, Object... param) {
        Logger.logError("callback", method);
        if (UnionSdkUtils.getInstance().getUnionAdCallback() != null) {
            try {
                Class<?> clz = Class.forName("com.mellador.unionsdk.i.UnionAdCallback");
                // The method is looked up with no parameter types, so it must be a zero-argument
                // method of UnionAdCallback. Any exception from the lookup or the call is ignored.
                Method m = clz.getMethod(method);
                m.invoke(UnionSdkUtils.getInstance().getUnionAdCallback(), param);
            } catch (Exception ignore) { }
        } else {
            // With no callback registered, delivery depends on engineType, which findAct, the
            // engine helpers or setEngineType set. If engineType is still null, the callback goes
            // nowhere.
            if (engineType == EngineType.Unity) {
                // The message goes to the Unity object unionSdkCallback with an empty string
                // argument.
                sendUnityMessage("unionSdkCallback", method, "");
            } else if (engineType == EngineType.CocosCreator) {
                // For onSplashShow, the evaluated script is unionSdkCallback.onSplashShow().
                evalCocosScript("unionSdkCallback." + method + "()");
            }
        }
    }

    /**
     * After clearing, the next findAct looks up the engine activity again.
     */
    public static void clearActivity() {
        activity = null;
    }

    public static void setContext(Context context) {
        Utils.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        Utils.activity = activity;
    }

    public static void setEngineType(EngineType engineType) {
        Utils.engineType = engineType;
    }
}
