/*
 * A static facade for an ad SDK. init parses a JSON config with Gson into the shared singleton and
 * creates a Handler on the main looper. Each show or remove call posts a Runnable to that handler,
 * which parses the position id as a long and forwards it to AdManager. The no-argument overloads
 * fetch the default position id for a format from AdManager and pass it, as a string, to the
 * matching overload. The posting methods read the handler that init stored, so init must run
 * first; until then the handler is null, and the exception this causes is caught and printed.
 */
package com.mellador.unionsdk;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.ad.AdConfigManager;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.Utils;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;

public class UnionSdkUtils implements Serializable
{
    /**
     * 序列化的 UID
     */
    private static final long serialVersionUID = -833108243763737513L;
    /**
     * Set only by init and bound to the main looper, so every ad request and dismissal that is
     * posted here runs on the UI thread, whatever thread the caller is on.
     */
    private Handler mainHandler;
    /**
     * Holds whatever Gson produced in init. It stays null if init was never called or if parsing
     * threw.
     */
    private Config config;
    /**
     * Only one callback is held; registering again replaces the previous one. Other code reads it
     * through getUnionAdCallback.
     */
    private UnionAdCallback unionAdCallback;
    private UnionSdkUtils()
    {
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance touches SdkHolder, and
     * class initialisation makes that creation happen once.
     */
    private static final class SdkHolder
    {
        private static UnionSdkUtils instance = new UnionSdkUtils();
    }

    public static UnionSdkUtils getInstance()
    {
        return SdkHolder.instance;
    }

    public void setMainHandler(Handler mainHandler)
    {
        this.mainHandler = mainHandler;
    }

    public Handler getMainHandler()
    {
        return mainHandler;
    }

    public void setConfig(Config config)
    {
        this.config = config;
    }

    public Config getConfig()
    {
        return config;
    }

    /**
     * The config is stored before the handler is created. A parse failure therefore skips handler
     * creation, and later show or remove calls fail, with the failure caught and printed. Utils
     * must already have a context, or the handler line throws and is caught by the general catch.
     */
    public static void init(String adConfig)
    {
        try
        {
            Gson gson = new Gson();
            Config config = gson.fromJson(adConfig, Config.class);
            UnionSdkUtils.getInstance().setConfig(config);
            // The handler uses the context's main looper, not the caller's looper, so init may be
            // called from a background thread.
            Handler handler = new Handler(Utils.getContext().getMainLooper());
            UnionSdkUtils.getInstance().setMainHandler(handler);
        }
        catch (JsonParseException e)
        {
            Log.e("UnionSdk", "JSON错误");
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * 显示banner默认位id，可以不传位置id
     */
    public static void showBanner()
    {
        // The long id is turned into text and parsed back in the posting overload. For example,
        // 1001 becomes "1001" and then 1001L again.
        long posId = AdManager.getInstance().getPosId(AdFormat.banner);
        showBanner(posId + "");
    }

    /**
     * 显示开屏默认位id，可以不传位置id
     */
    public static void showSplash()
    {
        long posId = AdManager.getInstance().getPosId(AdFormat.splash);
        showSplash(posId + "");
    }

    /**
     * 显示激励视频默认位id，可以不传位置id
     */
    public static void showRewardVideo()
    {
        long posId = AdManager.getInstance().getPosId(AdFormat.rewardVideo);
        showRewardVideo(posId + "");
    }

    /**
     * 显示插屏默认位id，可以不传位置id
     */
    public static void showInterstitial()
    {
        long posId = AdManager.getInstance().getPosId(AdFormat.interstitial);
        showInterstitial(posId + "");
    }

    /**
     * 关闭banner默认位id，可以不传位置id
     */
    public static void removeBanner()
    {
        long posId = AdManager.getInstance().getPosId(AdFormat.banner);
        removeBanner(posId + "");
    }
    /**
     * 关闭插入式默认位id，可以不传位置id
     */
    public static void removeFeed()
    {
        // Uses the same feed default id that showFeed uses, so the default feed ad that is shown
        // is the one that gets removed.
        long posId = AdManager.getInstance().getPosId(AdFormat.feed);
        removeFeed(posId + "");
    }
    /**
     * 展示插入式默认位id，可以不传位置id
     */
    public static void showFeed()
    {
        long posId = AdManager.getInstance().getPosId(AdFormat.feed);
        showFeed(posId + "");
    }
    /**
     * 展示插入式默认位id，可以不传位置id
     */
    public static void showFeed(int width,int height)
    {
        // width and height go through unchanged to AdManager.requestFeedAd; this method does not
        // check them.
        long posId = AdManager.getInstance().getPosId(AdFormat.feed);
        showFeed(posId + "",width,height);
    }


    /**
     * 显示banner指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showBanner(final String posId)
    {
        try
        {
            // If init has not run, main is null and post throws a NullPointerException, which the
            // outer catch prints. Nothing is queued in that case.
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                	try
                	{
                        // Parsing happens inside the posted Runnable, so bad text such as "abc"
                        // throws NumberFormatException on the main thread. The inner catch prints
                        // it and skips the request.
                        long id = Long.parseLong(posId);
                		AdManager.getInstance().requestBanner(id);
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示开屏指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showSplash(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                	try
                	{
                        long id = Long.parseLong(posId);
                		AdManager.getInstance().requestSplash(id);
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示激励视频指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showRewardVideo(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestRewardVideo(id);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示插屏指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showInterstitial(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestInterstitial(id);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 关闭banner指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void removeBanner(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            // Posting the dismissal to the same main-thread queue as the show calls keeps it
            // behind any show request that is already queued.
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                	try
                	{
                        long id = Long.parseLong(posId);
                		AdManager.getInstance().dismissBanner(id);
                	}
                	catch(Exception e)
                	{
                		e.printStackTrace();
                	}
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 显示插入式指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showFeed(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestFeed(id);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 显示插入式指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void showFeed(final String posId,final int width,final int height)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().requestFeedAd(id,width,height);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 关闭插入式指定位id，如果宿主已经配置默认位，则不需要传递，用上面的接口直接展示
     */
    public static void removeFeed(final String posId)
    {
        try
        {
            Handler main = UnionSdkUtils.getInstance().getMainHandler();
            main.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        long id = Long.parseLong(posId);
                        AdManager.getInstance().dismissFeed(id);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 进行资源释放
     */
    public static void release()
    {
        try
        {
            // Teardown order is config manager, then ad manager, then the cleared activity
            // reference. An exception in any step skips the steps after it.
            if (AdConfigManager.getInstance() != null)
            {
                AdConfigManager.getInstance().destroy();
            }
            if (AdManager.getInstance() != null)
            {
                AdManager.getInstance().destroy();
            }
            Utils.clearActivity();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 事件参数上报,参数以json字符串形式给出
     */
    public static void UMEvent(final String key,final String params)
    {
        try
        {
            // TextUtils.isEmpty is true for null and for "", so both report the event with no
            // parameters.
            if(TextUtils.isEmpty(params))
                new AnalyticsEvent.EventBuilder(key)
                        .build()
                        .report();
            else
            {
                Gson gson = new Gson();
                // Values keep their JSON types: {"n":3} stores the Double 3.0 under n. Input that
                // is not a JSON object throws and is only printed.
                HashMap<String,Object> paramsMap = gson.fromJson(params, HashMap.class);
                new AnalyticsEvent.EventBuilder(key)
                        .setParams(paramsMap)
                        .build()
                        .report();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Both SDKs get the context held by Utils, which must already be set.
     */
    public static void initAdv()
    {
        AdConfigManager.init(Utils.getContext());
        StatSdk.init(Utils.getContext());
    }

    public static void initStat(int statVersion)
    {
        StatSdk.preInit(Utils.getContext(), statVersion);
    }

    public static void initStat()
    {
        initStat(40);
    }

    /**
     * Calls StatSdk.sendImmediately through reflection, with setAccessible so a non-public method
     * can be reached. invoke(null) needs the method to be static. A missing class or method, or a
     * failure during the call, is only printed.
     */
    public static void sendRightNow()
    {
        try
        {
            Class<?> c = Class.forName("com.mellador.stat.StatSdk");
            Method m = c.getDeclaredMethod("sendImmediately");
            m.setAccessible(true);
            m.invoke(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void registerCallback(UnionAdCallback cb){
        this.unionAdCallback = cb;
    }
    public UnionAdCallback getUnionAdCallback(){
        return this.unionAdCallback;
    }

    /**
     * Returns the version name compiled into BuildConfig, not a value read at run time.
     */
    public String getUnionSdkVersion(){
        return BuildConfig.VERSION_NAME;
    }
}
