/*
 * Coordinates ad requests for one game across several ad-platform SDK adapters. init indexes the
 * game's positions and builds an AdWaterfall per position. initSdks must run before any request,
 * because it creates the adapters that findSdk searches and the background handler each request
 * uses to schedule its timeout. Each request registers an AdTimeoutTask in requestTasks under its
 * position id, which blocks a second request for that position. It then shows a platform whose ad
 * is already cached, found by getCachedPlatform, or else the one the position's AdWaterfall
 * selects. Show callbacks update counters on the shared Platform objects and cancel the timeout;
 * failures lead to a retry, a failure callback or the timeout.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdConfigManager.AdPlatformType;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Plan;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.model.PosInfo;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.LoadingDialog;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.StatEvent;
import com.mellador.unionsdk.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only one instance exists: getInstance returns the one held by SingletonHolder, and the private
 * constructor keeps other code from creating more.
 */
public class AdManager {
    private static String TAG = AdConfigManager.class.getName();
    /**
     * Checked only by requestRewardVideo, which then shows a toast and returns without sending any
     * callback; the other request methods run whatever this flag holds.
     */
    private boolean adDisabled;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder on the first getInstance call, so the instance is created
     * lazily and exactly once, even when the first calls are concurrent. initSdks also uses this
     * class's name to name the background thread.
     */
    private static final class SingletonHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    /**
     * One slot per AdPlatformType, in enum order, filled by initSdks. Until then every slot is
     * null, so findSdk returns null, and every request, show and hide call routed through it does
     * nothing.
     */
    private UnionAdCallback2[] platformSdks = new UnionAdCallback2[AdPlatformType.values().length];
    private Game game;
    private String unionId;

    /**
     * Stores the game and puts into posInfoById only the positions whose hierarchies list is
     * non-empty, then builds a waterfall for every position. A position with no hierarchies
     * therefore has an AdWaterfall but no posInfoById entry. getCachedPlatform returns null for
     * it, so each of its requests goes straight to the waterfall, and its splash, reward-video and
     * interstitial failures are not counted or retried.
     */
    public void init(final Context context, Game game) {
        this.game = game;
        for (Game.PosInfo p : game.posInfo) {
            if (p.hierarchies != null && p.hierarchies.size() > 0) {
                // Keys are position ids; a later position with the same id replaces an earlier
                // one.
                posInfoById.put(p.id, p);
            }
        }
        createAdSlots();
        if (AdConfigManager.gameListener != null) {
            AdConfigManager.gameListener.onGameLoaded(game);
        }
        // The game listener hears about the loaded game before the init-success callback fires.
        Utils.invokeCallback(CallbackNames.unionSdkInitSuccess);
        Logger.logError(TAG, "初始化完成");
    }

    public boolean getAdDisabled() {
        return adDisabled;
    }

    public void setAdDisabled(boolean value) {
        this.adDisabled = value;
    }

    private HashMap<Long, AdWaterfall> adSlots = new HashMap<>();

    /**
     * Every position gets a slot, including those without hierarchies, and a duplicate id keeps
     * the last position's waterfall. The request methods build a throwaway AdWaterfall with a null
     * position only for ids missing from this map.
     */
    private void createAdSlots() {
        for (Game.PosInfo p : game.posInfo) {
            AdWaterfall adWaterfall = new AdWaterfall(p.getPosType(), p);
            adSlots.put(p.id, adWaterfall);
        }
    }

    /**
     * Before initSdks every slot is null, so this does nothing.
     */
    public void destroy() {
        for (UnionAdCallback2 callback2 : platformSdks) {
            if (callback2 != null) {
                callback2.onSdkRelease();
            }
        }
    }

    private List<Plan> plans;

    /**
     * A plain Handler on the given looper. initSdks binds it to the background thread, and it only
     * runs the AdTimeoutTask instances that the request methods post.
     */
    class AdHandler extends Handler {
        public AdHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Null until initSdks. Every request method calls postDelayed on it without a null check, so a
     * request made before initSdks throws NullPointerException; dismissBanner and dismissFeed do
     * check for null.
     */
    private AdHandler handler;

    /**
     * Starts a dedicated background thread for timeout tasks, creates one adapter per
     * AdPlatformType through AdapterFactory, then derives the per-format platform lists.
     */
    public void initSdks() {
        HandlerThread mBgHandlerThread = new HandlerThread(SingletonHolder.class.getName());
        mBgHandlerThread.start();
        handler = new AdHandler(mBgHandlerThread.getLooper());
        AdapterFactory adapterFactory = new AdapterFactory();
        for (int i = 0; i < AdPlatformType.values().length; i++) {
            platformSdks[i] = adapterFactory.create(AdPlatformType.values()[i]);
        }
        // Must come after the adapter loop: computePlatforms finds adapters through findSdk, which
        // returns null for every type before the slots are filled.
        computePlatforms();
    }

    /**
     * Forwards onSdkPause to each created adapter; with no adapters yet it does nothing.
     */
    public void pause() {
        if (platformSdks != null && platformSdks.length > 0) {
            for (UnionAdCallback2 platformSdk : platformSdks) {
                if (platformSdk != null) {
                    platformSdk.onSdkPause();
                }
            }
        }
    }

    /**
     * Both maps are filled by computePlatforms with one entry per AdFormat and kept parallel: the
     * i-th type in the array belongs to the i-th Platform in the list.
     */
    private HashMap<AdConfigManager.AdFormat, AdConfigManager.AdPlatformType[]> platformTypesByPos = new HashMap<>();
    private HashMap<AdConfigManager.AdFormat, List<Platform>> platformsByPos = new HashMap<>();

    /**
     * For each format, a platform type is kept only when its adapter exists, reports that it
     * supports the format, and Config holds a first placement for that pair with both posId and
     * posName non-empty. Example: if the csj and gdt adapters both support banner but Config lists
     * a banner placement only under csj, banner maps to one csj Platform. A format that no
     * platform qualifies for still gets an empty list and an empty array.
     */
    private void computePlatforms() {
        for (AdFormat adFormat : AdFormat.values()) {
            List<Platform> platforms = new ArrayList<>();
            List<AdPlatformType> platformTypes = new ArrayList<>();
            for (AdPlatformType adPlatformType : AdPlatformType.values()) {
                UnionAdCallback2 unionAdCallback = findSdk(adPlatformType);
                if (unionAdCallback != null) {
                    if (unionAdCallback.supportsAdType(adFormat)) {
                        PosInfo posInfo = findPosInfo(adFormat, adPlatformType);
                        if (posInfo != null) {
                            // continue skips only this platform type; the loop goes on with the
                            // next type for the same format.
                            if (TextUtils.isEmpty(posInfo.posId) || TextUtils.isEmpty(posInfo.posName)) {
                                continue;
                            }
                            platforms.add(new Platform(adPlatformType.getType(), posInfo.posId, posInfo.posName));
                            platformTypes.add(adPlatformType);
                        }
                    }
                }
            }
            // put overwrites any earlier entry, so calling computePlatforms again rebuilds every
            // format from the current adapters and Config.
            platformTypesByPos.put(adFormat, platformTypes.toArray(new AdPlatformType[platformTypes.size()]));
            platformsByPos.put(adFormat, platforms);
        }
    }

    // Reads the first placement configured for the given platform and ad format from Config by field name
    private PosInfo findPosInfo(AdFormat adFormat, AdPlatformType adPlatformType) {
        PosInfo posInfo = null;
        String platformName = adPlatformType.name();
        Config config = UnionSdkUtils.getInstance().getConfig();

        try {
            // The Config field is looked up by the enum constant's name, and the platform's list
            // field below by the format's name, so both sides must use the same names. A missing
            // field is caught and yields null, which computePlatforms treats as an unconfigured
            // platform.
            Field platformField = Config.class.getDeclaredField(platformName);
            Config.Platform platform = (Config.Platform) platformField.get(config);
            if (platform != null) {
                String adName = adFormat.name();
                Field adField = Config.Platform.class.getDeclaredField(adName);
                // Unchecked cast: the field is taken to hold a List of PosInfo. A null or empty
                // list leaves posInfo null.
                List<PosInfo> list = (List<PosInfo>) adField.get(platform);
                if (list != null) {
                    if (list.size() > 0) {
                        posInfo = list.get(0);
                    }
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return posInfo;
    }

    /**
     * Returns the map's own list, not a copy, so a caller that edits it changes what later callers
     * see. Before initSdks, or for a format without an entry, it returns a fresh empty list
     * instead.
     */
    public List<Platform> getPlatforms(AdFormat adFormat) {
        if (platformsByPos != null && platformsByPos.containsKey(adFormat)) {
            return platformsByPos.get(adFormat);
        }
        return new ArrayList<>();
    }

    /**
     * Only platform and listener reach the mtg adapter's onPlatformInit; maxId and adFormat are
     * not used. With no mtg adapter nothing happens and the listener is never called.
     */
    public void requestMtgAd(int maxId, AdConfigManager.AdFormat adFormat, final Platform platform, PlatformListener listener) {
        UnionAdCallback2 unionAdCallback = findSdk(AdPlatformType.mtg);
        if (unionAdCallback != null) {
            unionAdCallback.onPlatformInit(platform, listener);
        }
    }

    /**
     * Routes to the adapter whose class matches the platform's type. If there is no such adapter
     * the listener never hears back, so a caller waiting on it, such as showSplash, ends only
     * through its timeout.
     */
    public void requestAd(AdFormat adFormat, Platform platform, PlatformListener listener, int maxId) {
        UnionAdCallback2 unionAdCallback = findSdk(platform.getPlatform());
        if (unionAdCallback != null) {
            unionAdCallback.requestAd(platform, listener, maxId, adFormat);
        }
    }

    /**
     * Returns true as soon as any platform in any tier has basePrice 2; an empty hierarchies list
     * gives false. getCachedPlatform uses the result to choose between price ranking and tier
     * order for reward video and interstitial.
     */
    private boolean hasBasePriceTwo(Game.PosInfo posInfo) {
        for (List<Platform> platforms : posInfo.hierarchies) {
            for (Platform p : platforms) {
                if (p.basePrice == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the first cached AdModel for each placement id from every adapter that holds ads of
     * this type, ranks them, and maps the winning id back to a Platform in this position's
     * hierarchies. If two adapters report the same placement id, the later adapter's ad replaces
     * the earlier one. Returns null when nothing is cached or when the winner's id is in no tier;
     * the caller then falls back to the waterfall.
     */
    private Platform pickBestPlatform(List<List<Platform>> hierarchies, int adType) {
        Map<String, AdModel> entries = new HashMap<>();
        for (UnionAdCallback2 platformSdk : platformSdks) {
            if (platformSdk != null && platformSdk.getAdsByType(adType).size() > 0) {
                for (Map.Entry<String, List<AdModel>> kv : platformSdk.getAdsByType(adType).entrySet()) {
                    if (kv.getValue().size() > 0) {
                        entries.put(kv.getKey(), kv.getValue().get(0));
                    }
                }
            }
        }

        if (entries.size() > 0) {
            // Example: A with price 5 and basePrice 1, B with price 5 and basePrice 2, C with
            // price 7. C sorts first on price, and B comes before A because equal prices fall back
            // to the higher basePrice.
            List<Map.Entry<String, AdModel>> list = new ArrayList<>(entries.entrySet());
            // Highest price first, then highest base price
            Collections.sort(list, new Comparator<Map.Entry<String, AdModel>>() {
                public int compare(Map.Entry<String, AdModel> o1, Map.Entry<String, AdModel> o2) {
                    if (o1.getValue().price - o2.getValue().price == 0) {
                        if (o1.getValue().basePrice - o2.getValue().basePrice == 0) {
                            return 0;
                        }
                        return o1.getValue().basePrice - o2.getValue().basePrice > 0 ? -1 : 1;
                    }
                    return o1.getValue().price - o2.getValue().price > 0 ? -1 : 1;
                }
            });
            // Only the top entry is considered. If its id is missing from the tiers, lower-ranked
            // cached ads are not tried.
            String posId = list.get(0).getKey();
            for (List<Platform> platforms : hierarchies) {
                for (Platform p : platforms) {
                    if (p.posId.equals(posId)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks a platform that already has an ad ready, or returns null so the caller goes to the
     * waterfall; an id with no posInfoById entry always gives null. Outside the price-ranked case,
     * tiers are walked in order and the first tier with any eligible platform wins. In that tier
     * the first record that has basePrice 1, or whose repelling time has passed and whose show
     * count is under its limit, is taken; if none qualifies, the tier's first record is used.
     */
    private Platform getCachedPlatform(long posId, int adType, long startTime) {
        if (posInfoById.containsKey(posId)) {
            Game.PosInfo posInfo = posInfoById.get(posId);
            // Reward video and interstitial with bidding platforms pick the best cached ad
            if ((adType == AdFormat.rewardVideo.getType() || adType == AdFormat.interstitial.getType()) && hasBasePriceTwo(posInfo)) {
                // This path reports neither ad_cache_number nor ad_cache_check, and it leaves
                // lastTime, lastShowFail and failCount untouched.
                return pickBestPlatform(posInfo.hierarchies, adType);
            } else {
                Platform platform = null;
                int total = 0;
                // Tier order decides priority. Once a platform is chosen, every later platform
                // still adds its count to total but only has its lastTime zeroed and its
                // lastShowFail cleared.
                for (List<Platform> pp : posInfo.hierarchies) {
                    List<Platform> records = new ArrayList<>();
                    for (Platform p : pp) {
                        // Cached ad count
                        int count = getAdCount(p, posInfo.getPosType());
                        total += count;
                        // A platform whose last show failed is skipped for this one lookup and its
                        // flag is cleared, so it is eligible again on the next lookup.
                        if (platform != null || p.lastShowFail) {
                            if (p.lastShowFail) {
                                p.lastShowFail = false;
                            }
                            p.lastTime = 0;
                            continue;
                        }
                        // Splash is always a candidate; banner needs a cached ad and fewer than 3 failures; others need a cached ad
                        if (posInfo.posType != AdFormat.splash.getType()
                                && (posInfo.posType == AdFormat.banner.getType() || posInfo.posType == AdFormat.splash.getType() || count <= 0)
                                && (posInfo.posType != AdFormat.banner.getType() || p.failCount >= 3 || count <= 0)) {
                            p.lastTime = 0;
                            continue;
                        }
                        // Example: a banner platform with one cached ad and failCount 2 is kept;
                        // with failCount 3, or with nothing cached, it is skipped. A splash
                        // platform is kept even with nothing cached, and showSplash then requests
                        // an ad for it.
                        records.add(p);
                    }
                    // An empty tier adds nothing to records and cannot supply a platform.
                    if (pp.size() <= 0) {
                        continue;
                    }
                    if (records.size() > 0) {
                        for (Platform p : records) {
                            if (platform == null) {
                                if (p.basePrice == 1) {
                                    platform = p;
                                } else {
                                    // Seconds since the last show or close, on the uptime clock. A
                                    // lastTime of 0 yields the device uptime in seconds, which
                                    // normally passes the check. Example: a show 10 000 ms ago
                                    // with repellingTime 15 gives 10, which is not greater than
                                    // 15, so the platform is passed over and its lastTime zeroed.
                                    int second = (int) ((SystemClock.uptimeMillis() - p.lastTime) / 1000);
                                    if (second > p.repellingTime) {
                                        // Example with limit 3: show counts 0, 1 and 2 pass, 3
                                        // does not. A count of 0 always passes, even when limit is
                                        // 0.
                                        if (p.adShowCount == 0 || (p.adShowCount != 0 && p.adShowCount < p.limit)) {
                                            platform = p;
                                        } else {
                                            p.lastTime = 0;
                                        }
                                    } else {
                                        p.lastTime = 0;
                                    }
                                }
                            } else {
                                p.lastTime = 0;
                            }
                        }
                        // Fallback: the tier's first record is used even when it failed the
                        // repelling or limit check, so any tier with a record always yields a
                        // platform.
                        if (platform == null) {
                            platform = records.get(0);
                        }
                    }
                }
                // total counts cached ads across every platform in every tier, skipped ones
                // included; the label and total are joined with an underscore, as in label_3.
                new AnalyticsEvent.EventBuilder("ad_cache_number").addParam("Placement", getPlacementName(posInfo.posType) + "_" + total).build().report();
                long duration = SystemClock.uptimeMillis() - startTime;
                // The value is the milliseconds since startTime, which the retry paths reset to
                // the time of the failed show.
                new AnalyticsEvent.EventBuilder("ad_cache_check").addParam("Placement", getPlacementName(adType)).setValue(duration).build().report();
                // The chosen platform's lastTime is zeroed as well. The repelling check therefore
                // only holds back a platform whose lastTime was set again, by a show or close,
                // after the previous lookup.
                if (platform != null) {
                    platform.lastTime = 0;
                }
                return platform;
            }
        }
        return null;
    }

    private HashMap<AdFormat, Integer> posCounts = new HashMap<>();

    /**
     * Returns the members of filter that also occur in source, in filter's order. Duplicates in
     * source are collapsed, while duplicates in filter are kept. Example: source [gdt, csj, gdt]
     * with filter [csj, mtg, csj] gives [csj, csj].
     */
    private AdPlatformType[] intersectPlatformTypes(AdPlatformType[] source, AdPlatformType[] filter) {
        List<AdPlatformType> distinct = new LinkedList<>();
        List<AdPlatformType> result = new LinkedList<>();
        for (AdPlatformType platformType : source) {
            if (!distinct.contains(platformType)) {
                distinct.add(platformType);
            }
        }
        for (AdPlatformType platformType : filter) {
            if (distinct.contains(platformType)) {
                result.add(platformType);
            }
        }
        return result.toArray(new AdPlatformType[result.size()]);
    }

    /**
     * Asks the platform's adapter how many ads are cached for that placement id. It is 0 when no
     * adapter matches, which makes the platform ineligible wherever a cached ad is required.
     */
    public int getAdCount(Platform platform, AdFormat adFormat) {
        UnionAdCallback2 unionAdCallback = findSdk(platform.getPlatform());
        if (unionAdCallback != null) {
            return unionAdCallback.getAdCount(platform.posId, adFormat);
        }
        return 0;
    }

    /**
     * One pending timeout task per position id. An entry blocks new requests for that position
     * until a show, a final failure, the timeout or a dismiss call removes it. Timeouts remove
     * entries from the background thread while request and callback code uses the map from other
     * threads.
     */
    private ConcurrentHashMap<Long, AdTimeoutTask> requestTasks = new ConcurrentHashMap<>();
    /**
     * Milliseconds before a request gives up: AD_TIMEOUT for splash, reward video, interstitial
     * and feed, and BANNER_TIMEOUT for banner.
     */
    public static final long AD_TIMEOUT = 4000L;
    public static final long BANNER_TIMEOUT = 10000L;

    /**
     * Returns the id of the first position whose type matches the format, or 0 when there is none
     * or init has not run.
     */
    public long getPosId(AdConfigManager.AdFormat adFormat) {
        if (this.game != null && this.game.posInfo != null && this.game.posInfo.size() > 0) {
            for (Game.PosInfo posInfo : this.game.posInfo) {
                if (posInfo.posType == adFormat.getType()) {
                    return posInfo.id;
                }
            }
        }
        return 0;
    }

    /**
     * bannerPending is raised here and lowered by dismissBanner, so a waterfall result that
     * arrives after dismissal is dropped. On timeout the entry is removed without any callback or
     * toast.
     */
    public void requestBanner(final long posId) {
        if (requestTasks.containsKey(posId)) {
            return;
        }

        bannerPending = true;
        new AnalyticsEvent.EventBuilder("ad_request_all").addParam("AdType", "banner").build().report(); //埋点
        new StatEvent.StatEventBuilder("request_all", "广告触发")
                .addParam("ad_t", BaseAdProvider.getAdTypeName(AdFormat.banner)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getPlacementName(AdFormat.banner.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                requestTasks.remove(posId);
            }

            @Override
            protected boolean shouldShowToast() {
                return false;
            }
        };
        requestTasks.put(posId, task);
        // The timeout is posted before the first attempt, so a show that completes synchronously
        // still finds it scheduled for onAdShow's removeCallbacks.
        handler.postDelayed(task, BANNER_TIMEOUT);
        long startTme = SystemClock.uptimeMillis();
        tryBanner(posId, startTme, task);
    }

    /**
     * A cached platform is shown at once on the calling thread; otherwise the waterfall's choice
     * is posted to the main thread. First attempts and retries alike stop as soon as the task has
     * timed out.
     */
    private void tryBanner(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.timedOut) {
            return;
        }
        Platform platform = getCachedPlatform(posId, AdFormat.banner.getType(), startTime);
        if (platform == null) {
            AdWaterfall adWaterfall;
            if (adSlots != null && adSlots.containsKey(posId)) {
                adWaterfall = adSlots.get(posId);
            } else {
                // An id with no slot gets a fresh waterfall with a null position, which is not
                // stored in adSlots; the other try methods do the same.
                adWaterfall = new AdWaterfall(AdFormat.banner, null);
            }
            adWaterfall.loadPlatform(new AdWaterfall.OnPlatformListener() {
                @Override
                public void onPlatformSelected(final Platform p) {
                    // Checked again when the waterfall answers, since the answer can come after
                    // the timeout or after dismissBanner.
                    if (task.timedOut || !bannerPending) {
                        return;
                    }
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showBanner(p, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showBanner(platform, task, startTime, posId);
    }

    private Platform bannerPlatform;

    private void showBanner(final Platform p, final AdTimeoutTask task, final long startTime, final long posId) {
        // Remembered for dismissBanner, which measures shown time and removes the banner through
        // this platform's adapter. A later showBanner replaces it.
        bannerPlatform = p;
        AdTimeTracker listener = new AdTimeTracker(getPlacementName(AdFormat.banner.getType()), startTime) {
            @Override
            public void onAdShow(String provider, String error) {
                super.onAdShow(provider, error);
                // A show raises adShowCount toward its limit, stamps lastTime for the repelling
                // check and for dismissBanner's shown time, and clears failCount so the platform
                // can be picked from the cache again.
                p.adShowCount += 1;
                p.lastTime = SystemClock.uptimeMillis();
                p.failCount = 0;
                handler.removeCallbacks(task);
                requestTasks.remove(posId);
            }

            @Override
            public void onAdFail(String provider, String error) {
                // A failure makes the next lookup skip this platform once, and the third failure
                // without an intervening show keeps it out of cached banner selection. Only mtg
                // and gdt failures retry at once; for other platforms the request just waits for
                // its timeout.
                p.lastShowFail = true;
                p.failCount += 1;
                if (p.type != AdPlatformType.mtg.getType() && p.type != AdPlatformType.gdt.getType()) {
                    return;
                }
                // The retry restarts timing at the failure and continues until a show succeeds or
                // the timeout marks the task.
                tryBanner(posId, SystemClock.uptimeMillis(), task);
            }

            @Override
            public void onAdClose(String provider, String error) {
            }
        };

        UnionAdCallback2 csjCallback = findSdk(AdPlatformType.csj);
        UnionAdCallback2 gdtCallback = findSdk(AdPlatformType.gdt);
        UnionAdCallback2 mtgCallback = findSdk(AdPlatformType.mtg);

        // Each banner show first calls hideBanner on whichever of the csj, gdt and mtg SDKs exist.
        if (csjCallback != null) {
            csjCallback.hideBanner();
        }
        if (gdtCallback != null) {
            gdtCallback.hideBanner();
        }
        if (mtgCallback != null) {
            mtgCallback.hideBanner();
        }
        // The hide calls above run even after the task has timed out; only the new show is
        // skipped.
        if (!task.timedOut) {
            listener.markStart();
            UnionAdCallback2 unionAdCallback = findSdk(p.getPlatform());
            if (unionAdCallback != null) {
                unionAdCallback.showBanner(listener, p.posId, p.posName);
            }
        }
    }

    /**
     * On timeout the splash is closed through splashClose, so the game is not left waiting, and no
     * toast is shown.
     */
    public void requestSplash(final long posId) {
        if (requestTasks.containsKey(posId)) {
            return;
        }
        new AnalyticsEvent.EventBuilder("ad_request_all").addParam("AdType", "开屏").build().report(); //埋点
        new StatEvent.StatEventBuilder("request_all", "广告触发")
                .addParam("ad_t", BaseAdProvider.getAdTypeName(AdFormat.splash)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getPlacementName(AdFormat.splash.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                requestTasks.remove(posId);
                Utils.invokeCallback(CallbackNames.splashClose);
            }

            @Override
            protected boolean shouldShowToast() {
                return false;
            }
        };
        requestTasks.put(posId, task);
        handler.postDelayed(task, AD_TIMEOUT);
        if (posInfoById != null && posInfoById.containsKey(posId)) {
            //Reset
            posInfoById.get(posId).failCount = 0;
        }
        long startTime = SystemClock.uptimeMillis();
        trySplash(posId, startTime, task);
    }

    /**
     * As in tryBanner, a cached platform is shown on the calling thread and a waterfall choice is
     * posted to the main thread; a timed-out task reports ad_fail with the _1 suffix instead.
     */
    private void trySplash(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.timedOut) {
            new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.splash.getType()) + "_1").build().report();
            return;
        }

        Platform platform = getCachedPlatform(posId, AdFormat.splash.getType(), startTime);
        if (platform == null) {
            AdWaterfall adWaterfall;
            if (adSlots != null && adSlots.containsKey(posId)) {
                adWaterfall = adSlots.get(posId);
            } else {
                adWaterfall = new AdWaterfall(AdFormat.splash, null);
            }
            adWaterfall.loadPlatform(new AdWaterfall.OnPlatformListener() {
                @Override
                public void onPlatformSelected(final Platform p) {
                    if (task.timedOut) {
                        return;
                    }
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showSplash(p, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showSplash(platform, task, startTime, posId);
    }

    private void showSplash(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        final AdTimeTracker splashListener = new AdTimeTracker(getPlacementName(AdFormat.splash.getType()), startTime) {
            @Override
            public void onAdShow(String provider, String error) {
                super.onAdShow(provider, error);
                // A successful show cancels the timeout and frees the position for new requests;
                // lastTime feeds the repelling check.
                handler.removeCallbacks(task);
                requestTasks.remove(posId);
                platform.adShowCount += 1;
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdFail(String provider, String error) {
                super.onAdFail(provider, error);
                platform.lastShowFail = true;
                // requestSplash resets the position's failCount, so each request gets up to 5
                // show attempts, and the fifth failure closes the splash. A position missing from
                // posInfoById returns here without closing, and the pending timeout then sends
                // splashClose.
                if (!platform.defaultStrategy) {
                    if (posInfoById == null || !posInfoById.containsKey(posId)) {
                        return;
                    }
                    posInfoById.get(posId).failCount += 1;
                    if (posInfoById.get(posId).failCount < 5) {
                        trySplash(posId, SystemClock.uptimeMillis(), task);
                    } else {
                        handler.removeCallbacks(task);
                        requestTasks.remove(posId);
                        Utils.invokeCallback(CallbackNames.splashClose);
                        new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.splash.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                    }
                } else {
                    // A defaultStrategy platform gets no retry: its first failure closes the
                    // splash, reported with _1 if the timeout had already fired and _0 otherwise.
                    handler.removeCallbacks(task);
                    requestTasks.remove(posId);
                    Utils.invokeCallback(CallbackNames.splashClose);
                    new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.splash.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                }
            }

            @Override
            public void onAdClose(String provider, String error) {
            }
        };

        // No cached splash ad yet: request one first, then show it
        if (getAdCount(platform, AdFormat.splash) <= 0) {
            // Only onPlatformChanged acts. It shows the platform the adapter reports, while
            // splashListener keeps updating the counters of the platform chosen here.
            PlatformListener listener = new PlatformListener() {
                @Override
                public void onPlatformSelected(Platform p) {

                }

                @Override
                public void onFinished() {

                }

                @Override
                public void onPlatformChanged(Platform platform1, boolean finished) {
                    if (!task.timedOut) {
                        showAd(splashListener, platform1);
                    }
                }
            };
            requestAd(AdFormat.splash, platform, listener, platform.basePrice);
            return;
        }
        showAd(splashListener, platform);
    }

    /**
     * Used only for splash; as in every show method, markStart runs before the listener is handed
     * to the adapter.
     */
    private void showAd(final AdTimeTracker listener, final Platform p) {
        listener.markStart();
        UnionAdCallback2 unionAdCallback = findSdk(p.getPlatform());
        if (unionAdCallback != null) {
            unionAdCallback.showSplash(listener, p.posId, p.posName);
        }
    }

    /**
     * With ads disabled only a toast appears and no failure callback is sent. The loading dialog
     * is shown only after the duplicate check, and a show, a final failure or the timeout
     * dismisses it.
     */
    public void requestRewardVideo(final long posId) {
        if (adDisabled) {
            Toast.makeText(Utils.getContext(), "当前无广告", Toast.LENGTH_SHORT).show();
            return;
        }

        if (requestTasks.containsKey(posId)) {
            return;
        }

        LoadingDialog.getInstance().showDialog(false);

        new AnalyticsEvent.EventBuilder("ad_request_all").addParam("AdType", "激励视频").build().report(); //埋点
        new StatEvent.StatEventBuilder("request_all", "广告触发")
                .addParam("ad_t", BaseAdProvider.getAdTypeName(AdFormat.rewardVideo)).build().send();
        // This task keeps AdTimeoutTask's default shouldShowToast, unlike the banner, splash and
        // feed tasks.
        final AdTimeoutTask task = new AdTimeoutTask(getPlacementName(AdFormat.rewardVideo.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                requestTasks.remove(posId);
                LoadingDialog.getInstance().dismissLoading();
                Utils.invokeCallback(CallbackNames.rewardVideoFail);
            }
        };
        requestTasks.put(posId, task);
        handler.postDelayed(task, AD_TIMEOUT);
        // Resetting here gives each request its own budget of five show attempts; the counter
        // lives on the shared position, not on the platform.
        if (posInfoById != null && posInfoById.containsKey(posId)) {
            //Reset
            posInfoById.get(posId).failCount = 0;
        }
        long startTime = SystemClock.uptimeMillis();
        tryRewardVideo(posId, startTime, task);
    }

    /**
     * The waterfall callback below does not check the timeout; showRewardVideo checks it before
     * showing.
     */
    private void tryRewardVideo(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.timedOut) {
            new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.rewardVideo.getType()) + "_1").build().report();
            return;
        }

        Platform platform = getCachedPlatform(posId, AdFormat.rewardVideo.getType(), startTime);
        if (platform == null) {
            AdWaterfall adWaterfall;
            if (adSlots != null && adSlots.containsKey(posId)) {
                adWaterfall = adSlots.get(posId);
            } else {
                adWaterfall = new AdWaterfall(AdFormat.rewardVideo, null);
            }
            adWaterfall.loadPlatform(new AdWaterfall.OnPlatformListener() {
                @Override
                public void onPlatformSelected(final Platform p) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showRewardVideo(p, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showRewardVideo(platform, task, startTime, posId);
    }

    private void showRewardVideo(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        AdTimeTracker listener = new AdTimeTracker(getPlacementName(AdFormat.rewardVideo.getType()), startTime) {

            @Override
            public void onAdShow(String provider, String error) {
                super.onAdShow(provider, error);
                task.setCancelled(false);
                LoadingDialog.getInstance().dismissLoading();
                handler.removeCallbacks(task);
                requestTasks.remove(posId);
                platform.adShowCount += 1;
                if (adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                    // onFinished can run twice for one show, once from onAdShow and again from
                    // onAdDone.
                    adSlots.get(posId).onFinished();
                }
            }

            @Override
            public void onAdDone() {
                if (adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                    adSlots.get(posId).onFinished();
                }
            }

            @Override
            public void onAdFail(String provider, String error) {
                super.onAdFail(provider, error);
                task.setCancelled(false);
                platform.lastShowFail = true;
                // Same retry rule as splash: up to five attempts per request for other platforms,
                // immediate failure for defaultStrategy ones. A position missing from posInfoById
                // does nothing here; the timeout later reports rewardVideoFail and dismisses the
                // dialog.
                if (!platform.defaultStrategy) {
                    if (posInfoById != null && posInfoById.containsKey(posId)) {
                        posInfoById.get(posId).failCount += 1;
                        if (posInfoById.get(posId).failCount < 5) {
                            tryRewardVideo(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            handler.removeCallbacks(task);
                            requestTasks.remove(posId);
                            LoadingDialog.getInstance().dismissLoading();
                            Utils.invokeCallback(CallbackNames.rewardVideoFail);
                            new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.rewardVideo.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                        }
                    }
                } else {
                    handler.removeCallbacks(task);
                    requestTasks.remove(posId);
                    LoadingDialog.getInstance().dismissLoading();
                    Utils.invokeCallback(CallbackNames.rewardVideoFail);
                    new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.rewardVideo.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                }
            }

            @Override
            public void onAdClose(String provider, String error) {
                // A close stamps lastTime, which the repelling-time check in getCachedPlatform
                // measures from.
                platform.lastTime = SystemClock.uptimeMillis();
            }
        };

        if (!task.timedOut) {
            // The cancelled flag is true only while the adapter's show call is outstanding;
            // onAdShow and onAdFail both set it back to false.
            task.setCancelled(true);
            listener.markStart();
            UnionAdCallback2 unionAdCallback = findSdk(platform.getPlatform());
            if (unionAdCallback != null) {
                unionAdCallback.showRewardVideo(listener, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Same flow as requestRewardVideo, but without the adDisabled check, and failures report
     * interstitialShowFail.
     */
    public void requestInterstitial(final long posId) {
        if (requestTasks.containsKey(posId)) {
            return;
        }

        LoadingDialog.getInstance().showDialog(false);
        new AnalyticsEvent.EventBuilder("ad_request_all").addParam("AdType", "全屏视频").build().report(); //埋点
        new StatEvent.StatEventBuilder("request_all", "广告触发")
                .addParam("ad_t", BaseAdProvider.getAdTypeName(AdFormat.interstitial)).build().send();
        final AdTimeoutTask task = new AdTimeoutTask(getPlacementName(AdFormat.interstitial.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                requestTasks.remove(posId);
                LoadingDialog.getInstance().dismissLoading();
                Utils.invokeCallback(CallbackNames.interstitialShowFail);
            }
        };
        requestTasks.put(posId, task);
        handler.postDelayed(task, AD_TIMEOUT);
        if (posInfoById != null && posInfoById.containsKey(posId)) {
            //Reset
            posInfoById.get(posId).failCount = 0;
        }
        long startTime = SystemClock.uptimeMillis();
        tryInterstitial(posId, startTime, task);
    }

    private void tryInterstitial(final long posId, final long startTime, final AdTimeoutTask task) {
        if (task.timedOut) {
            new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.interstitial.getType()) + "_1").build().report();
            return;
        }

        Platform platform = getCachedPlatform(posId, AdFormat.interstitial.getType(), startTime);
        if (platform == null) {
            AdWaterfall adWaterfall;
            if (adSlots != null && adSlots.containsKey(posId)) {
                adWaterfall = adSlots.get(posId);
            } else {
                adWaterfall = new AdWaterfall(AdFormat.interstitial, null);
            }
            adWaterfall.loadPlatform(new AdWaterfall.OnPlatformListener() {
                @Override
                public void onPlatformSelected(final Platform p) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitial(p, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showInterstitial(platform, task, startTime, posId);
    }

    private void showInterstitial(final Platform platform, final AdTimeoutTask task, final long startTime, final long posId) {
        AdTimeTracker listener = new AdTimeTracker(getPlacementName(AdFormat.interstitial.getType()), startTime) {

            @Override
            public void onAdShow(String provider, String error) {
                super.onAdShow(provider, error);
                task.setCancelled(false);
                LoadingDialog.getInstance().dismissLoading();
                handler.removeCallbacks(task);
                requestTasks.remove(posId);
                platform.adShowCount += 1;
                if (adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                    adSlots.get(posId).onFinished();
                }
            }

            @Override
            public void onAdDone() {
                if (adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                    adSlots.get(posId).onFinished();
                }
            }

            @Override
            public void onAdClose(String provider, String error) {
                // As with reward video, a close rather than a show stamps lastTime for the
                // repelling check.
                platform.lastTime = SystemClock.uptimeMillis();
            }

            @Override
            public void onAdFail(String provider, String error) {
                super.onAdFail(provider, error);
                task.setCancelled(false);
                platform.lastShowFail = true;
                if (!platform.defaultStrategy) {
                    if (posInfoById != null && posInfoById.containsKey(posId)) {
                        posInfoById.get(posId).failCount += 1;
                        if (posInfoById.get(posId).failCount < 5) {
                            tryInterstitial(posId, SystemClock.uptimeMillis(), task);
                        } else {
                            handler.removeCallbacks(task);
                            requestTasks.remove(posId);
                            LoadingDialog.getInstance().dismissLoading();
                            Utils.invokeCallback(CallbackNames.interstitialShowFail);
                            new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.interstitial.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                        }
                    }
                } else {
                    handler.removeCallbacks(task);
                    requestTasks.remove(posId);
                    LoadingDialog.getInstance().dismissLoading();
                    Utils.invokeCallback(CallbackNames.interstitialShowFail);
                    new AnalyticsEvent.EventBuilder("ad_fail").addParam("Placement", getPlacementName(AdFormat.interstitial.getType()) + (task.timedOut ? "_1" : "_0")).build().report();
                }
            }
        };

        if (!task.timedOut) {
            listener.markStart();
            task.setCancelled(true);
            UnionAdCallback2 unionAdCallback2 = findSdk(platform.getPlatform());
            if (unionAdCallback2 != null) {
                unionAdCallback2.showInterstitial(listener, platform.posId, platform.posName);
            }
        }
    }

    /**
     * Width and height 0 are passed through unchanged to the adapter's showFeed.
     */
    public void requestFeed(final long posId) {
        requestFeedAd(posId, 0, 0);
    }

    private Platform feedPlatform;

    /**
     * A feed timeout reports feedRenderFail without a toast. Unlike the splash, reward-video and
     * interstitial requests, no failCount is reset here and failed shows are never retried.
     */
    public void requestFeedAd(final long posId, final int width, final int height) {
        if (requestTasks.containsKey(posId)) {
            return;
        }

        new AnalyticsEvent.EventBuilder("ad_request_all").addParam("AdType", "信息流").build().report(); //埋点
        new StatEvent.StatEventBuilder("request_all", "广告触发")
                .addParam("ad_t", BaseAdProvider.getAdTypeName(AdFormat.feed)).build().send();

        final AdTimeoutTask task = new AdTimeoutTask(getPlacementName(AdFormat.feed.getType())) {
            @Override
            public void onTimeout() {
                super.onTimeout();
                requestTasks.remove(posId);
                Utils.invokeCallback(CallbackNames.feedRenderFail);
            }

            @Override
            protected boolean shouldShowToast() {
                return false;
            }
        };
        requestTasks.put(posId, task);
        handler.postDelayed(task, AD_TIMEOUT);
        long startTime = SystemClock.uptimeMillis();
        tryFeed(posId, width, height, startTime, task);
    }

    /**
     * Unlike the other try methods there is no timeout check here and no ad_fail report; showFeed
     * checks the timeout before showing.
     */
    private void tryFeed(final long posId, final int width, final int height, final long startTime, final AdTimeoutTask task) {
        Platform platform = getCachedPlatform(posId, AdFormat.feed.getType(), startTime);
        if (platform == null) {
            AdWaterfall adWaterfall;
            if (adSlots != null && adSlots.containsKey(posId)) {
                adWaterfall = adSlots.get(posId);
            } else {
                adWaterfall = new AdWaterfall(AdFormat.feed, null);
            }
            adWaterfall.loadPlatform(new AdWaterfall.OnPlatformListener() {
                @Override
                public void onPlatformSelected(final Platform p) {
                    UnionSdkUtils.getInstance().getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showFeed(p, width, height, task, startTime, posId);
                        }
                    });
                }
            });
            return;
        }
        showFeed(platform, width, height, task, startTime, posId);
    }

    private void showFeed(final Platform platform, final int width, final int height, final AdTimeoutTask task,
                          final long startTime, final long posId) {
        // Remembered for dismissFeed, which measures shown time and removes the feed through this
        // platform's adapter.
        feedPlatform = platform;
        AdTimeTracker listener = new AdTimeTracker(getPlacementName(AdFormat.feed.getType()), startTime) {
            @Override
            public void onAdShow(String provider, String error) {
                super.onAdShow(provider, error);
                platform.adShowCount += 1;
                platform.lastTime = SystemClock.uptimeMillis();
                handler.removeCallbacks(task);

                requestTasks.remove(posId);
            }

            @Override
            public void onAdClose(String provider, String error) {
            }

            @Override
            public void onAdFail(String provider, String error) {
                // Only the skip-once flag is set; the request then ends when the timeout reports
                // feedRenderFail.
                platform.lastShowFail = true;
            }
        };

        // Each feed show first calls hideFeed on whichever of the csj and gdt SDKs exist.
        UnionAdCallback2 csjCallback = findSdk(AdPlatformType.csj);
        UnionAdCallback2 gdtCallback = findSdk(AdPlatformType.gdt);
        if (csjCallback != null) {
            csjCallback.hideFeed();
        }
        if (gdtCallback != null) {
            gdtCallback.hideFeed();
        }

        if (!task.timedOut) {
            listener.markStart();
            UnionAdCallback2 unionAdCallback2 = findSdk(platform.getPlatform());
            if (unionAdCallback2 != null) {
                unionAdCallback2.showFeed(listener, platform.posId, width, height, platform.posName);
            }
        }
    }

    /**
     * A late waterfall choice for a banner is dropped while this is false.
     */
    private boolean bannerPending = false;

    /**
     * Adds how long the current banner was visible to its accumulated time and removes it.
     * shouldCallback becomes true once the accumulated seconds reach impression_time_limit, and it
     * stays true for defaultStrategy platforms or when lastTime is 0. Example: with a limit of 30
     * and 20 000 ms already counted, 12 000 ms more gives 32 s, so the counter resets and the
     * waterfall's onFinished runs; 8 000 ms more gives 28 s, which is kept for the next dismissal.
     */
    public void dismissBanner(long posId) {
        bannerPending = false;
        if (bannerPlatform != null) {
            boolean shouldCallback = true;
            // Any getCachedPlatform lookup that selects or passes over this platform zeroes its
            // lastTime, so a lookup between show and dismissal makes this block skip and leaves
            // shouldCallback true.
            if (!bannerPlatform.defaultStrategy && bannerPlatform.lastTime > 0) {
                long time = SystemClock.uptimeMillis() - bannerPlatform.lastTime;
                new AnalyticsEvent.EventBuilder("ad_banner_show").addParam("ID", bannerPlatform.posName).setValue(time).build().report();//埋点
                // Negative durations count as 0; the sum is an int of milliseconds, divided by
                // 1000 for the seconds comparison.
                bannerPlatform.countAdShowTime += (int) (time > 0 ? time : 0);
                if (bannerPlatform.countAdShowTime / 1000 >= bannerPlatform.impression_time_limit) {
                    shouldCallback = true;
                } else {
                    shouldCallback = false;
                }
            }
            UnionAdCallback2 unionAdCallback2 = findSdk(bannerPlatform.getPlatform());
            if (unionAdCallback2 != null) {
                unionAdCallback2.removeBanner(bannerPlatform.posId, bannerPlatform.posName, shouldCallback);
            }
            if (shouldCallback) {
                //Reset
                resetAdShowTime(false);
            }

            if (shouldCallback && adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                adSlots.get(posId).onFinished();
            }
            // Cleared so that a second dismiss only clears the pending request.
            bannerPlatform = null;
        }
        // Also ends a banner that is still loading: its timeout is cancelled and the position is
        // freed for a new request.
        if (requestTasks.containsKey(posId)) {
            AdTimeoutTask task = requestTasks.get(posId);
            if (handler != null) {
                handler.removeCallbacks(task);
            }
            requestTasks.remove(posId);
        }
    }

    /**
     * Same impression accounting as dismissBanner, using feedPlatform; here the counter is reset
     * before the adapter is told to remove the feed.
     */
    public void dismissFeed(long posId) {
        if (feedPlatform != null) {
            boolean shouldCallback = true;
            if (!feedPlatform.defaultStrategy && feedPlatform.lastTime > 0) {
                long time = SystemClock.uptimeMillis() - feedPlatform.lastTime;
                new AnalyticsEvent.EventBuilder("ad_banner_show").addParam("ID", feedPlatform.posName).setValue(time).build().report();//埋点
                feedPlatform.countAdShowTime += (int) (time > 0 ? time : 0);
                if (feedPlatform.countAdShowTime / 1000 >= feedPlatform.impression_time_limit) {
                    shouldCallback = true;
                } else {
                    shouldCallback = false;
                }
            }
            if (shouldCallback) {
                //Reset
                resetAdShowTime(true);
            }
            UnionAdCallback2 unionAdCallback2 = findSdk(feedPlatform.getPlatform());
            if (unionAdCallback2 != null) {
                unionAdCallback2.removeFeed(feedPlatform.posId, feedPlatform.posName, shouldCallback);
            }
            if (shouldCallback && adSlots.containsKey(posId) && adSlots.get(posId) != null) {
                adSlots.get(posId).onFinished();
            }
            feedPlatform = null;

        }
        if (requestTasks.containsKey(posId)) {
            AdTimeoutTask task = requestTasks.get(posId);
            if (handler != null) {
                handler.removeCallbacks(task);
            }
            requestTasks.remove(posId);
        }
    }

    /**
     * Public alias for resetAdShowTime with the same flag.
     */
    public void resetShowTime(boolean isFeed) {
        resetAdShowTime(isFeed);
    }

    /**
     * Zeroes the accumulated shown time of the current feed when feed is true, otherwise of the
     * current banner; does nothing when that platform is null.
     */
    public void resetAdShowTime(boolean feed) {
        if (feed) {
            if (feedPlatform != null) {
                feedPlatform.countAdShowTime = 0;
            }
        } else {
            if (bannerPlatform != null) {
                bannerPlatform.countAdShowTime = 0;
            }
        }
    }

    /**
     * Holds only positions with non-empty hierarchies. Besides feeding getCachedPlatform, each
     * entry's failCount is the per-request attempt counter for splash, reward video and
     * interstitial.
     */
    private HashMap<Long, Game.PosInfo> posInfoById = new HashMap<>();

    /**
     * Matches by exact runtime class against the type's adapter class, so an adapter subclass
     * would not match. The first match wins, and a type whose adapter class is null gives null.
     */
    private UnionAdCallback2 findSdk(AdPlatformType platformType) {
        if (platformSdks != null && platformSdks.length > 0) {
            for (UnionAdCallback2 platformSdk : platformSdks) {
                if (platformSdk != null) {
                    if (platformType.getAdClass() != null && platformSdk.getClass() == platformType.getAdClass()) {
                        return platformSdk;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps the integer type codes 1 to 5 to the placement labels used in analytics. Any other code
     * gives an empty string, so event parameters built from it are just the suffix, such as _0.
     */
    public String getPlacementName(int type) {
        String name = "";
        switch (type) {
            case 1:
                name = "激励视频";
                break;
            case 2:
                name = "全屏视频";
                break;
            case 3:
                name = "开屏";
                break;
            case 4:
                name = "Banner";
                break;
            case 5:
                name = "信息流";
                break;
            default:
                break;
        }
        return name;
    }
}
