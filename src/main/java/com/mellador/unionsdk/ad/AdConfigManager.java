/*
 * Fetches remote ad settings for one app and starts the ad system with them. On init, the single
 * instance first starts the ad SDKs through AdManager and creates a background handler thread. It
 * then posts the device id, app name and channel to a block check, whose answer sets AdManager's
 * disabled flag. Unless ads are disabled, it fetches the app's game config JSON. That JSON is
 * cached, and the cache is used when a fetch returns empty. The JSON is then parsed into a Game on
 * the main thread; its non-empty platform ids overwrite the shared Config before AdManager is
 * rebuilt with that game.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.utils.AdHandler;
import com.mellador.unionsdk.utils.CacheStore;
import com.mellador.unionsdk.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {

  private static AdConfigManager instance;
  private Context context;
  private String appName;
  private AdHandler adHandler;

  /**
   * Only the first call builds the instance; later calls are ignored, even with another context.
   * UnionSdkUtils must already hold a config, because its unionSdkAppId is read here.
   */
  public static void init(Context context) {
    if (instance == null) {
      instance = new AdConfigManager(context, UnionSdkUtils.getInstance().getConfig().unionSdkAppId);
    }
  }

  /**
   * Null before init and after destroy.
   */
  public static AdConfigManager getInstance() {
    return instance;
  }
  private List<Plan> plans;

  /**
   * Only the static reference is cleared, so a later init runs the constructor again, including
   * its block check and config fetch.
   */
  public void destroy() {
    instance = null;
  }

  private static String className = AdConfigManager.class.getName();

  private Plan currentPlan;
  private Game game;
  private UnionAdCallback2 primaryAd, secondaryAd, tertiaryAd;

  /**
   * For appName "demo" this gives a path ending in "game/demo.json".
   */
  private String getGameConfigUrl() {
    return  "https://config.example/union_sdk/v1.1/pro/game/" + appName
        + ".json";
  }

  private String getAdPlansUrl() {
    return  "https://config.example/union_sdk/pro/union_ad_plans.json";
  }

  private void loadConfig(final ConfigResponseListener listener) {
    String url = getGameConfigUrl();
    RequestParams.Builder builder =
        new RequestParams.Builder(RequestParams.RequestType.GET).url(url);
    OkHttp.getInstance().executeGet(builder.build(), new Result() {
      @Override
      public void onSuccess(SuccessResponse successResponse) {

      }

      @Override
      public void onFail(FailResponse failResponse) {
      }

      // A non-empty body is cached under CONFIG_CACHE and delivered. An empty body falls back to
      // the cached copy. If the cache is empty too, the listener is never called.
      @Override
      public void onResponse(final String json) {
        if (!TextUtils.isEmpty(json)) {
          CacheStore.putString("CONFIG_CACHE", json);
        }
        if (!TextUtils.isEmpty(json)) {
          // Posting to the main handler makes configListener run on the main thread, not on the
          // network callback's thread.
          UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
            @Override public void run() {
              listener.onConfigLoaded(json);
            }
          });
        } else {
          if (!TextUtils.isEmpty(CacheStore.getString("CONFIG_CACHE", ""))) {
            UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
              @Override public void run() {
                // The cache is read again when the runnable runs, not when it was posted.
                listener.onConfigLoaded(CacheStore.getString("CONFIG_CACHE", ""));
              }
            });
          }
        }
      }
    });
  }

  private ConfigResponseListener configListener =
      new ConfigResponseListener() {
        @Override public void onConfigLoaded(String config) {
          try {
            Gson gson = new Gson();
            // An empty config returns before parsing, so game and AdManager are left as they were.
            if (TextUtils.isEmpty(config)) {
              return;
            }
            game = gson.fromJson(config, Game.class);

            if (UnionSdkUtils.getInstance().getConfig() != null) {

              Config c = UnionSdkUtils.getInstance().getConfig();
              // Each platform value replaces the Config value only when it is non-empty; otherwise
              // the local value stays. If platformConfig is missing, the exception is caught below
              // and AdManager is not initialized.
              if (!TextUtils.isEmpty(game.platformConfig.csjAppId)) {
                c.csj.appId = game.platformConfig.csjAppId;
              }
              if (!TextUtils.isEmpty(game.platformConfig.csjAppName)) {
                c.csj.appName = game.platformConfig.csjAppName;
              }

              if (!TextUtils.isEmpty(game.platformConfig.gdtAppId)) {
                c.gdt.appId = game.platformConfig.gdtAppId;
              }

              if (!TextUtils.isEmpty(game.platformConfig.ksAppId)) {
                c.ks.appId = game.platformConfig.ksAppId;
              }
              if (!TextUtils.isEmpty(game.platformConfig.ksAppName)) {
                c.ks.appName = game.platformConfig.ksAppName;
              }

              if (!TextUtils.isEmpty(game.platformConfig.mtgAppId)) {
                // The mtg key is copied whenever the id is present, even if the key itself is
                // empty.
                c.mtg.appId = game.platformConfig.mtgAppId;
                c.mtg.appKey = game.platformConfig.mtgAppKey;
              }
              if (!TextUtils.isEmpty(game.platformConfig.kleinAppId)) {
                c.klein.appId = game.platformConfig.kleinAppId;
              }

              if (!TextUtils.isEmpty(game.platformConfig.baiduAppId)) {
                c.baidu.appId = game.platformConfig.baiduAppId;
              }
              // Sigmob needs both id and key; with only one of them, neither is copied.
              if (!TextUtils.isEmpty(game.platformConfig.sigmobAppId)
                  && !TextUtils.isEmpty(game.platformConfig.sigmobAppKey)) {
                c.sigmob.appId = game.platformConfig.sigmobAppId;
                c.sigmob.appKey = game.platformConfig.sigmobAppKey;
              }

              if (!TextUtils.isEmpty(game.platformConfig.inMobiAppId)) {
                c.inMobi.appId = game.platformConfig.inMobiAppId;
              }

              // AdManager is destroyed before init so it restarts with the ids just written. This
              // happens only when a Config exists.
              AdManager.getInstance().destroy();
            }

            AdManager.getInstance().init(context, game);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      };

  /**
   * The order is: start the SDKs, create the handler thread, then make the network calls. With an
   * empty appName no request is made, and context and appName stay unset.
   */
  private AdConfigManager(Context context, String appName) {
    AdManager.getInstance().initSdks();

    // adHandler is always null in a new instance, so each construction starts its own
    // HandlerThread.
    if (adHandler == null) {
      HandlerThread thread = new HandlerThread("AdvUtils");
      thread.start();
      adHandler = new AdHandler(thread.getLooper());
    }

    if (!TextUtils.isEmpty(appName)) {
      this.appName = appName;
      this.context = context;
      OkHttp okHttp = OkHttp.getInstance();
      RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST).url(
              "https://api.example/common/user_op/is_bl_opi")
              .addParams("open_id", DeviceConfig.getDeviceId(Utils.getContext()))
              .addParams("app_name", appName)
              .addParams("platform_name", UnionSdkUtils.getInstance().getConfig().UMChannel)
              .build();
      okHttp.executePost(params, new Result<Object>() {
        @Override
        public void onSuccess(SuccessResponse<Object> successResponse) {

        }

        @Override
        public void onFail(FailResponse<Object> failResponse) {
          // A failed block check still goes on to load the config.
          loadConfig(configListener);
        }

        @Override
        public void onResponse(String response) {
          try {
            JSONObject json = new JSONObject(response);
            // The flag is read from data.is_block. A missing key or invalid JSON throws, and the
            // catch below loads the config without setting the flag.
            boolean adDisabled = json.getJSONObject("data").getBoolean("is_block");
            // 是否禁用广告
            AdManager.getInstance().setAdDisabled(adDisabled);

            if (!adDisabled) {
              loadConfig(configListener);
            }
          } catch (JSONException e) {
            loadConfig(configListener);
          }
        }
      });
    }
  }

  private void handleAdEvent(final AdFormat format, final AdPlatformType plantformType) {

  }

  public static GameConfigListener gameListener;

  public static void setGameListener(GameConfigListener gameListener) {
    AdConfigManager.gameListener = gameListener;
  }

  private interface ConfigResponseListener {
    void onConfigLoaded(String config);
  }

  public interface GameConfigListener {

    void onGameLoaded(Game game);
  }

  // 平台
  public enum AdPlatformType {
    /**
     * The type ids do not follow declaration order (sigmob is 10, inMobi is 11), so use getType,
     * not ordinal. Each constant also holds the adapter class for its platform.
     */
    csj(2, CsjAdapter.class), gdt(1, GdtAdapter.class), mtg(3, MintegralAdPlatform.class),
    ks(4, KuaishouAdapter.class), klein(8, KleinAdapter.class), baidu(9, BaiduAdPlatform.class),
    inMobi(11, InMobiAdapter.class), sigmob(10, SigmobAdapter.class);

    private final int typeId;
    private final Class adClass;

    AdPlatformType(int typeId, Class adClass) {
      this.typeId = typeId;
      this.adClass = adClass;
    }

    public Class getAdClass() {
      return adClass;
    }

    public int getType() {
      return this.typeId;
    }
  }

  public enum AdFormat {
    /**
     * These ids also differ from ordinal, for example rewardVideo is 1 but is declared fourth.
     */
    banner(4), splash(3), interstitial(2), rewardVideo(1), feed(5);

    private final int type;

    AdFormat(int type) {
      this.type = type;
    }

    public int getType() {
      return this.type;
    }
  }
}
