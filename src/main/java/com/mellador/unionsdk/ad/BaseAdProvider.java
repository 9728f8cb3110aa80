/*
 * Base class for one ad network's provider: subclasses supply the platform name, the supported
 * formats and the load and show calls, and this class routes requests, caches loaded ads and
 * reports events. The constructor starts a background handler thread, calls initSdk, and then
 * builds the ad containers and scaled sizes on the UI thread. requestAd checks the format and the
 * caches, reports the request, then calls the matching load method. Reward video and interstitial
 * ads wait in per-position lists sorted by price, and other formats wait in per-position FIFO
 * lists. The show, dispatch and report methods share the listener fields and the exposure flags,
 * which the reward video and interstitial shows reset.
 */
package com.mellador.unionsdk.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.i.UnionAdCallback2;
import com.mellador.unionsdk.model.AdModel;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Platform;
import com.mellador.unionsdk.utils.AnalyticsEvent;
import com.mellador.unionsdk.utils.CallbackNames;
import com.mellador.unionsdk.utils.StatEvent;
import com.mellador.unionsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 广告提供者抽象类
 * 各渠道广告实现必须继承此类并实现必要的抽象方法
 * 提供广告调度的通用逻辑，包括容器管理、缓存处理和事件通知
 */
public abstract class BaseAdProvider implements UnionAdCallback2 {
    // 广告上下文
    protected Context context;
    
    // 通用容器
    protected ViewGroup contentContainer; // 主内容容器(根布局)
    protected ViewGroup bannerContainer;  // 横幅广告容器
    protected ViewGroup splashContainer;  // 闪屏广告容器
    protected ViewGroup feedContainer;    // 信息流广告容器
    /**
     * These sizes stay 0 until the UI-thread runnable posted by initContainers has run, so a feed
     * request made before then passes 0 by 0 to loadFeedAd.
     */
    protected float feedWidth = 0.0f;     // 信息流广告宽度
    protected float feedHeight = 0.0f;    // 信息流广告高度
    protected float bannerWidth = 0.0f;   // 横幅广告宽度
    protected float bannerHeight = 0.0f;  // 横幅广告高度

    // 异步处理
    protected MessageHandler handler;
    
    // 缓存池 - 用于存储预加载的广告对象
    protected HashMap<String, LinkedList<Object>> cachedObjects = new HashMap<>();
    /**
     * Each list is kept sorted by price, highest first, by addRewardVideoAd, so index 0 is always
     * the ad pollRewardVideoAd hands out next.
     */
    protected HashMap<String, List<AdModel>> rewardVideoAds = new HashMap<>(); // 激励视频广告缓存
    protected HashMap<String, List<AdModel>> interstitialAds = new HashMap<>(); // 插屏广告缓存
    /**
     * The show methods assign these two listeners, and dispatchSuccess, dispatchFail and
     * dispatchClose read them, so events go to whichever caller showed most recently.
     */
    protected AdEventListener rewardVideoListener; // 激励视频广告事件监听器
    protected AdEventListener interstitialListener; // 插屏广告事件监听器
    /**
     * No code in this class assigns the banner, splash and feed listeners, so dispatches for those
     * formats do nothing unless a subclass sets them.
     */
    protected AdEventListener bannerListener; // 横幅广告事件监听器
    protected AdEventListener splashListener; // 闪屏广告事件监听器
    protected AdEventListener feedListener; // 信息流广告事件监听器
    
    // 消息处理器
    protected static class MessageHandler extends Handler {
        /**
         * Bound to the provider's own background looper. handleMessage only defers to the default
         * Handler behaviour, which does nothing, so only posted Runnables do any work on this
         * thread.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    /**
     * The order matters: the background thread exists before initSdk runs, and the containers are
     * requested last. initSdk and getAdTypes are called from the superclass constructor, so
     * subclass field initializers have not run yet when they execute.
     */
    public BaseAdProvider() {
        this.context = Utils.getContext();
        // The thread is named after the concrete subclass, and each provider instance starts its
        // own thread.
        HandlerThread thread = new HandlerThread(this.getClass().getName());
        thread.start();
        handler = new MessageHandler(thread.getLooper());
        initSdk();
        initContainers();
    }

    /**
     * 获取指定广告类型的缓存广告集合
     */
    @Override
    public HashMap<String, List<AdModel>> getAdsByType(int adType) {
        // Returns the live cache maps, not copies, so a caller that edits them changes this
        // provider's caches. Any format other than reward video or interstitial gives null.
        if (adType == AdConfigManager.AdFormat.rewardVideo.getType()) {
            return this.rewardVideoAds;
        } else if (adType == AdConfigManager.AdFormat.interstitial.getType()) {
            return this.interstitialAds;
        }
        return null;
    }

    /**
     * 通用缓存管理 - 添加缓存对象
     * @param key 广告位ID
     * @param ad 广告对象
     * @param seq 序列号 为0且已有缓存时不添加，否则追加到末尾（FIFO）
     */
    protected synchronized void addCachedObject(String key, Object ad, int seq) {
        // A seq of 0 means "only if nothing is cached": with one object already under the key, a
        // seq 0 add is dropped, while seq 1 appends and makes the list two long.
        if (seq == 0 && cachedObjects.containsKey(key) && cachedObjects.get(key).size() > 0) {
            return; // 避免重复缓存
        }
        if (cachedObjects.containsKey(key)) {
            cachedObjects.get(key).addLast(ad);
        } else {
            LinkedList<Object> list = new LinkedList<>();
            // On a new list addFirst and addLast give the same one-element result, and later adds
            // go to the end, so removeFirst returns the oldest entry.
            list.addFirst(ad);
            cachedObjects.put(key, list);
        }
    }

    /**
     * 添加激励视频广告到缓存，按eCPM排序
     * @param posId 广告位ID
     * @param ad 第三方广告对象
     * @param seq 底价，为0且已有缓存时不添加
     * @param eCPM 有效千次展示收益
     */
    protected synchronized void addRewardVideoAd(String posId, Object ad, int seq, int eCPM) {
        // The same seq 0 rule as addCachedObject applies here. seq is kept as basePrice and eCPM
        // as price, and only price decides the order.
        if (seq == 0 && rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return; // 避免重复缓存
        }
        AdModel model = new AdModel();
        model.thirdPartAd = ad;
        model.price = eCPM;
        model.basePrice = seq;
        if (rewardVideoAds.containsKey(posId)) {
            rewardVideoAds.get(posId).add(model);
            // The list is re-sorted after every add so that it stays highest price first. For
            // example, adding prices 50 then 80 gives [80, 50]. Equal prices compare as 0, and
            // because Collections.sort is stable, the earlier of two equal ads stays in front.
            Collections.sort(this.rewardVideoAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel lhs, AdModel rhs) {
                    return lhs.price - rhs.price == 0 ? 0 : lhs.price - rhs.price > 0 ? -1 : 1;
                }
            });
        } else {
            // A new position starts with a one-element list, which needs no sort.
            List<AdModel> list = new ArrayList<>();
            list.add(model);
            rewardVideoAds.put(posId, list);
        }
    }

    /**
     * 添加插屏广告到缓存，按eCPM排序
     * @param posId 广告位ID
     * @param ad 第三方广告对象
     * @param seq 底价，为0且已有缓存时不添加
     * @param eCPM 有效千次展示收益
     */
    protected synchronized void addInterstitialAd(String posId, Object ad, int seq, int eCPM) {
        // Mirrors addRewardVideoAd for the interstitial map, with the same seq 0 rule and
        // descending price order.
        if (seq == 0 && interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return; // 避免重复缓存
        }
        AdModel model = new AdModel();
        model.thirdPartAd = ad;
        model.price = eCPM;
        model.basePrice = seq;
        if (interstitialAds.containsKey(posId)) {
            interstitialAds.get(posId).add(model);
            // The comparator matches the reward video one: higher price first, and ties keep their
            // insertion order.
            Collections.sort(this.interstitialAds.get(posId), new Comparator<AdModel>() {
                @Override
                public int compare(AdModel lhs, AdModel rhs) {
                    return lhs.price - rhs.price == 0 ? 0 : lhs.price - rhs.price > 0 ? -1 : 1;
                }
            });
        } else {
            List<AdModel> list = new ArrayList<>();
            list.add(model);
            interstitialAds.put(posId, list);
        }
    }

    /**
     * 从缓存中获取并移除一个激励视频广告
     * @param posId 广告位ID
     * @return 第三方广告对象
     */
    protected Object pollRewardVideoAd(String posId) {
        // Removes index 0, which is the highest-priced ad because of the sort in addRewardVideoAd.
        // Returns null when the position has no list or an empty one.
        if (rewardVideoAds.containsKey(posId) && rewardVideoAds.get(posId).size() > 0) {
            return rewardVideoAds.get(posId).remove(0).thirdPartAd;
        }
        return null;
    }

    /**
     * 从缓存中获取并移除一个插屏广告
     * @param posId 广告位ID
     * @return 第三方广告对象
     */
    protected Object pollInterstitialAd(String posId) {
        // Takes the highest-priced interstitial in the same way, and returns null when none is
        // cached.
        if (interstitialAds.containsKey(posId) && interstitialAds.get(posId).size() > 0) {
            return interstitialAds.get(posId).remove(0).thirdPartAd;
        }
        return null;
    }

    /**
     * 从缓存中获取并移除一个广告对象（FIFO）
     * @param posId 广告位ID
     * @return 广告对象
     */
    protected Object pollCachedObject(String posId) {
        // Shorthand for takeCachedObject with removal, so the oldest cached object comes out
        // first.
        return takeCachedObject(posId, true);
    }

    /**
     * 从缓存中获取一个广告对象
     * @param posId 广告位ID
     * @param remove 是否移除
     * @return 广告对象
     */
    protected Object takeCachedObject(String posId, boolean remove) {
        // With remove false the head is only read and stays cached, so repeated peeks return the
        // same object until a poll takes it.
        if (cachedObjects.containsKey(posId) && cachedObjects.get(posId).size() > 0) {
            Object obj = null;
            if (remove) {
                obj = cachedObjects.get(posId).removeFirst();
            } else {
                obj = cachedObjects.get(posId).getFirst();
            }
            return obj;
        }
        return null;
    }

    /**
     * 从缓存中移除指定对象
     * @param posId 广告位ID
     * @param obj 要移除的对象
     * @return 是否移除成功
     */
    protected boolean removeCachedObject(String posId, Object obj) {
        // contains and remove(Object) match by equals and take out only the first equal entry. The
        // result is false when the key is missing, the list is empty, or the object is not in it.
        if (cachedObjects.containsKey(posId) && cachedObjects.get(posId).size() > 0) {
            if (cachedObjects.get(posId).contains(obj)) {
                cachedObjects.get(posId).remove(obj);
                return true;
            }
        } else {
            return false;
        }
        return false;
    }

    @Override
    public void clearContainer() {
        // Removes every child of the activity's content root, which includes the banner and feed
        // containers that initContainers attached there.
        if (contentContainer != null) {
            contentContainer.removeAllViews();
        }
    }

    private void initContainers() {
        // With no activity at construction, nothing is posted, so every container stays null and
        // the banner and feed sizes stay 0.
        if (Utils.getActivity() != null) {
            Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 初始化内容容器
                        contentContainer = Utils.getActivity().findViewById(android.R.id.content);
                        // Only the formats the subclass returns get a container. A format that is
                        // not listed gets no container, and its size fields stay 0.
                        AdConfigManager.AdFormat[] adTypes = getAdTypes();
                        Config config = UnionSdkUtils.getInstance().getConfig();
                        
                        // 根据支持的广告类型初始化相应容器
                        for (AdConfigManager.AdFormat adType : adTypes) {
                            if (adType == AdConfigManager.AdFormat.banner) {
                                // 初始化横幅广告容器
                                bannerContainer = new FrameLayout(Utils.getActivity());
                                // The banner spans the full width in portrait but wraps its
                                // content in landscape, and it sits centred at the bottom of the
                                // screen.
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                if (Utils.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                }
                                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                                bannerContainer.setLayoutParams(layoutParams);
                                contentContainer.addView(bannerContainer);
                                
                                // 设置横幅广告尺寸
                                if (config.bannerSize != null) {
                                    float density = 0.0f;
                                    if (config.bannerSize.mode == 1) {
                                        density = (float)context.getResources().getDisplayMetrics().widthPixels/config.bannerSize.designResolutionWidth;
                                    } else if (config.bannerSize.mode == 2) {
                                        density = (float)context.getResources().getDisplayMetrics().heightPixels / config.bannerSize.designResolutionHeight;
                                    }
                                    bannerWidth = config.bannerSize.width * density;
                                    bannerHeight = config.bannerSize.height * density;
                                }
                            } else if (adType == AdConfigManager.AdFormat.splash) {
                                // 初始化闪屏广告容器
                                splashContainer = new FrameLayout(Utils.getActivity());
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                // The splash container gets full-screen layout params but is not
                                // added to the content root here, so showing it is up to the
                                // subclass.
                                splashContainer.setLayoutParams(layoutParams);
                            } else if (adType == AdConfigManager.AdFormat.feed) {
                                // 初始化信息流广告容器
                                feedContainer = new FrameLayout(Utils.getActivity());
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                feedContainer.setLayoutParams(layoutParams);
                                // Unlike the splash container, the feed container is attached
                                // right away, sized to wrap its content.
                                contentContainer.addView(feedContainer);
                                
                                // 设置信息流广告尺寸
                                if (config.feedConfig != null) {
                                    // Uses the same scaling as the banner. The resulting size is
                                    // what requestAd later passes to loadFeedAd.
                                    float density = 0.0f;
                                    // Mode 2 scales by height instead. For example, heightPixels
                                    // 1920 with designResolutionHeight 1280 also gives 1.5, so a
                                    // 300 by 200 feed becomes 450 by 300.
                                    if (config.feedConfig.mode == 1) {
                                        density = (float)context.getResources().getDisplayMetrics().widthPixels/config.feedConfig.designResolutionWidth;
                                    } else if (config.feedConfig.mode == 2) {
                                        density = (float)context.getResources().getDisplayMetrics().heightPixels / config.feedConfig.designResolutionHeight;
                                    }
                                    feedWidth = config.feedConfig.width * density;
                                    feedHeight = config.feedConfig.height * density;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure part way through only prints the stack trace: containers and
                        // sizes set before the failing step keep their values, and later ones stay
                        // null or 0.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void showSplash(AdEventListener listener, String posId, String posName) {
        // 开屏广告展示，子类可重写实现
    }

    @Override
    public void showBanner(AdEventListener listener, String posId, String posName) {
        // 横幅广告展示，子类可重写实现
    }

    @Override
    public void removeBanner(String posId, String posName, boolean release) {
        // The bannerRemoved callback fires from the base method, so a subclass override that does
        // not call super has to fire it itself.
        Utils.invokeCallback(CallbackNames.bannerRemoved);
        // 横幅广告移除，子类可重写实现
    }

    @Override
    public void showRewardVideo(AdEventListener listener, String posId, String posName){
        // Keeps the listener and clears both reward video flags before the show. That way the
        // exposure and the platform impression event are each reported once for this show.
        this.rewardVideoListener = listener;
        rewardVideoExposed = false;
        rewardVideoImpressionReported = false;
        showRewardVideoAd(listener, posId, posName);
    }

    @Override
    public void showInterstitial(AdEventListener listener, String posId, String posName){
        // Same reset as for reward video, applied to the interstitial flags before the show
        // starts.
        this.interstitialListener = listener;
        interstitialExposed = false;
        interstitialImpressionReported = false;
        showInterstitialAd(listener, posId, posName);
    }

    @Override
    public void showFeed(AdEventListener listener, String posId, int width, int height, String posName){
        // 信息流广告展示，子类可重写实现
    }

    @Override
    public void removeFeed(String posId, String posName, boolean release) {
        // 信息流广告移除，子类可重写实现
    }

    @Override
    public void hideBanner() {
        // Only hides the banner. Nothing in this class sets the container back to VISIBLE.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getAdCount(String posId, AdConfigManager.AdFormat adType) {
        // Reward video and interstitial counts come from the price-sorted maps, and every other
        // format is counted in cachedObjects. A position that was never cached gives 0.
        if (adType == AdConfigManager.AdFormat.rewardVideo) {
            if (rewardVideoAds != null && rewardVideoAds.containsKey(posId)) {
                return rewardVideoAds.get(posId).size();
            }
        } else if (adType == AdConfigManager.AdFormat.interstitial) {
            if (interstitialAds != null && interstitialAds.containsKey(posId)) {
                return interstitialAds.get(posId).size();
            }
        } else {
            if (cachedObjects != null && cachedObjects.containsKey(posId)) {
                return cachedObjects.get(posId).size();
            }
        }
        return 0;
    }

    /**
     * The reward video and interstitial flags below are cleared when each new show starts. The
     * banner, splash and feed flags are never cleared in this class, so those exposures are
     * reported once per provider instance.
     */
    protected boolean bannerExposed = false; // 横幅广告展示标志
    protected boolean splashExposed = false; // 闪屏广告展示标志
    protected boolean rewardVideoExposed = false; // 激励视频广告展示标志
    protected boolean interstitialExposed = false; // 插屏广告展示标志
    protected boolean feedExposed = false; // 信息流广告展示标志
    protected boolean rewardVideoImpressionReported = false; // 激励视频广告展示事件已上报标志
    protected boolean interstitialImpressionReported = false; // 插屏广告展示事件已上报标志
    /**
     * 分发广告展示成功事件
     * @param adType 广告类型
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    protected void dispatchSuccess(AdConfigManager.AdFormat adType, String posId, String posName) {
        // For banner, the bannerShow callback fires only when a banner listener is set, so with no
        // listener neither the listener nor the callback is notified.
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdShow(posId, posName);
                    Utils.invokeCallback(CallbackNames.bannerShow);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdShow(posId, posName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdShow(posId, posName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdShow(posId, posName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdShow(posId, posName);
                }
                break;
        }
    }

    /**
     * 分发广告失败事件
     * @param adType 广告类型
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    protected void dispatchFail(AdConfigManager.AdFormat adType, String posId, String posName) {
        // Each format goes only to its own listener. A format whose listener is null is dropped
        // without any report.
        switch (adType) {
            case banner:
                if (bannerListener != null) {
                    bannerListener.onAdFail(posId, posName);
                }
                break;
            case splash:
                if (splashListener != null) {
                    splashListener.onAdFail(posId, posName);
                }
                break;
            case rewardVideo:
                if (rewardVideoListener != null) {
                    rewardVideoListener.onAdFail(posId, posName);
                }
                break;
            case interstitial:
                if (interstitialListener != null) {
                    interstitialListener.onAdFail(posId, posName);
                }
                break;
            case feed:
                if (feedListener != null) {
                    feedListener.onAdFail(posId, posName);
                }
                break;
        }
    }

    /**
     * 上报广告曝光数据
     * @param adType 广告类型
     * @param eventName 事件名称
     * @param posName 广告位名称
     */
    protected void reportExposure(AdConfigManager.AdFormat adType, String eventName, String posName) {
        // The first call for a format sets its flag and reports, and later calls return early. For
        // example, two splash exposures on one instance give a single event, because splashExposed
        // is never reset.
        switch (adType) {
            case banner:
                if (bannerExposed) {
                    return;
                }
                bannerExposed = true;
                break;
            case splash:
                if (splashExposed) {
                    return;
                }
                splashExposed = true;
                break;
            case rewardVideo:
                if (rewardVideoExposed) {
                    return;
                }
                rewardVideoExposed = true;
                break;
            case interstitial:
                if (interstitialExposed) {
                    return;
                }
                interstitialExposed = true;
                break;
            case feed:
                if (feedExposed) {
                    return;
                }
                feedExposed = true;
                break;
        }
        // The event carries the name the caller passes, and the position name is attached as a
        // parameter.
        new AnalyticsEvent.EventBuilder(eventName)
                .addParam("ID", posName)
                .build().report();
    }

    @Override
    public void onSdkPause() {
        // 暂停回调，子类可重写实现
    }

    @Override
    public synchronized void onSdkRelease() {
        // Empties only the three caches. Listeners, exposure flags, sizes and containers keep
        // their values.
        cachedObjects.clear();
        rewardVideoAds.clear();
        interstitialAds.clear();
    }

    @Override
    public void hideFeed() {
        // Only hides the feed container. Nothing here shows it again, and a null container from a
        // failed setup is skipped.
        if (feedContainer != null) {
            feedContainer.setVisibility(View.GONE);
        }
    }

    /**
     * getPlatformEventName and loadAdByType compare against these base names, so changing one
     * changes which platform event it maps to.
     */
    protected String eventRequest = "ad_request";
    protected String eventRequestLabel = "广告请求";
    protected String eventFill = "ad_fill";
    protected String eventFillLabel = "广告填充";
    protected String eventImpression = "ad_impression";
    protected String eventImpressionLabel = "广告展示";
    protected String eventClick = "ad_click";
    protected String eventClickLabel = "广告点击";

    /**
     * getPlatformEventName compares getPlatformName() against these strings with equals, so a
     * subclass gets prefixed platform events only when it returns one of them exactly.
     */
    protected String unionPlatformName = "穿山甲";
    protected String tsaPlatformName = "广点通";
    protected String mtgPlatformName = "MTG";
    protected String ksPlatformName = "快手";
    protected String kleinPlatformName = "Klein";
    protected String baiduPlatformName = "百度";
    protected String sigmobPlatformName = "Sigmob";
    protected String inmobiPlatformName = "InMobi";


    /**
     * Each of these four helpers sends one StatEvent with the subclass's platform name and the
     * label of the format.
     */
    protected void reportAdRequest(String posName, AdConfigManager.AdFormat adType) {
        reportAdStat(eventRequest, eventRequestLabel, getPlatformName(), posName, adType);
    }

    protected void reportAdFill(String posName, AdConfigManager.AdFormat adType) {
        reportAdStat(eventFill, eventFillLabel, getPlatformName(), posName, adType);
    }

    protected void reportAdImpression(String posName, AdConfigManager.AdFormat adType) {
        reportAdStat(eventImpression, eventImpressionLabel, getPlatformName(), posName, adType);
    }

    protected void reportAdClick(String posName, AdConfigManager.AdFormat adType) {
        reportAdStat(eventClick, eventClickLabel, getPlatformName(), posName, adType);
    }

    /**
     * tab1 carries the platform name, tab2 the position argument, and ad_t the label from
     * getAdTypeName.
     */
    private void reportAdStat(String action, String actionDesc, String platformName, String posName, AdConfigManager.AdFormat adType) {
        new StatEvent.StatEventBuilder(action, actionDesc)
                .addParam("tab1", platformName)
                .addParam("tab2", posName)
                .addParam("ad_t", getAdTypeName(adType))
                .build().send();
    }

    /**
     * The interstitial format is labelled with the full-screen video string, not its own name. Any
     * format not listed gives an empty string.
     */
    public static String getAdTypeName(AdConfigManager.AdFormat adType) {
        switch (adType) {
            case banner:
                return "banner";
            case splash:
                return "开屏";
            case rewardVideo:
                return "激励视频";
            case interstitial:
                return "全屏视频";
            case feed:
                return "信息流";
        }
        return "";
    }

    /**
     * 获取平台特定的事件名称
     * @param eventType 基础事件类型
     * @return 平台特定的事件名称
     */
    protected String getPlatformEventName(String eventType) {
        // Maps a base event name to a name with a platform prefix. For example, a platform named
        // "MTG" with eventClick gives "mtg_ad_click". An unknown platform or event gives "", which
        // sendStat then drops.
        String platformName = getPlatformName();
        
        if (platformName.equals(unionPlatformName)) {
            if (eventType.equals(eventRequest)) return "union_ad_request";
            if (eventType.equals(eventFill)) return "union_ad_fill";
            if (eventType.equals(eventImpression)) return "union_ad_impression";
            if (eventType.equals(eventClick)) return "union_ad_click";
        } else if (platformName.equals(tsaPlatformName)) {
            if (eventType.equals(eventRequest)) return "tsa_ad_request";
            if (eventType.equals(eventFill)) return "tsa_ad_fill";
            if (eventType.equals(eventImpression)) return "tsa_ad_impression";
            if (eventType.equals(eventClick)) return "tsa_ad_click";
        } else if (platformName.equals(ksPlatformName)) {
            if (eventType.equals(eventRequest)) return "ks_ad_request";
            if (eventType.equals(eventFill)) return "ks_ad_fill";
            if (eventType.equals(eventImpression)) return "ks_ad_impression";
            if (eventType.equals(eventClick)) return "ks_ad_click";
        } else if (platformName.equals(mtgPlatformName)) {
            if (eventType.equals(eventRequest)) return "mtg_ad_request";
            if (eventType.equals(eventFill)) return "mtg_ad_fill";
            if (eventType.equals(eventImpression)) return "mtg_ad_impression";
            if (eventType.equals(eventClick)) return "mtg_ad_click";
        } else if (platformName.equals(kleinPlatformName)) {
            if (eventType.equals(eventRequest)) return "klein_ad_request";
            if (eventType.equals(eventFill)) return "klein_ad_fill";
            if (eventType.equals(eventImpression)) return "klein_ad_impression";
            if (eventType.equals(eventClick)) return "klein_ad_click";
        } else if (platformName.equals(baiduPlatformName)) {
            if (eventType.equals(eventRequest)) return "baidu_ad_request";
            if (eventType.equals(eventFill)) return "baidu_ad_fill";
            if (eventType.equals(eventImpression)) return "baidu_ad_impression";
            if (eventType.equals(eventClick)) return "baidu_ad_click";
        } else if (platformName.equals(sigmobPlatformName)) {
            if (eventType.equals(eventRequest)) return "sigmob_ad_request";
            if (eventType.equals(eventFill)) return "sigmob_ad_fill";
            if (eventType.equals(eventImpression)) return "sigmob_ad_impression";
            if (eventType.equals(eventClick)) return "sigmob_ad_click";
        } else if (platformName.equals(inmobiPlatformName)) {
            if (eventType.equals(eventRequest)) return "inmobi_ad_request";
            if (eventType.equals(eventFill)) return "inmobi_ad_fill";
            if (eventType.equals(eventImpression)) return "inmobi_ad_impression";
            if (eventType.equals(eventClick)) return "inmobi_ad_click";
        }
        return "";
    }

    /**
     * 上报平台特定事件
     * @param posId 广告位ID
     * @param eventType 事件类型
     */
    protected void reportPlatformEvent(String posId, String eventType) {
        // The posId goes out as the ID parameter. Nothing is sent when the platform or event has
        // no mapping.
        sendStat(posId, getPlatformEventName(eventType));
    }

    /**
     * 按广告类型上报平台特定事件，激励视频和插屏的展示事件每次加载只上报一次
     * @param adType 广告类型
     * @param posId 广告位ID
     * @param eventType 事件类型
     */
    protected void loadAdByType(AdConfigManager.AdFormat adType, String posId, String eventType) {
        // Only impressions are filtered: for reward video and interstitial, the first impression
        // after a show sets the flag and reports, and later ones are dropped until the next show
        // resets the flag. Clicks and the other formats always pass through.
        if (eventType.equals(eventImpression)) {
            if (adType == AdConfigManager.AdFormat.rewardVideo && rewardVideoImpressionReported) {
                return;
            } else if (adType == AdConfigManager.AdFormat.interstitial && interstitialImpressionReported) {
                return;
            }
            
            if (adType == AdConfigManager.AdFormat.rewardVideo) {
                rewardVideoImpressionReported = true;
            } else if (adType == AdConfigManager.AdFormat.interstitial) {
                interstitialImpressionReported = true;
            }
        }
        reportPlatformEvent(posId, eventType);
    }

    private void sendStat(String posId, String eventType) {
        // Skipping empty names keeps unmapped platforms or events from producing events with no
        // name.
        if (!TextUtils.isEmpty(eventType)) {
            new AnalyticsEvent.EventBuilder(eventType)
                    .addParam("ID", posId).build().report();
        }
    }

    /**
     * 获取广告提供商名称
     * @return 广告提供商名称
     */
    protected abstract String getPlatformName();
    
    /**
     * 显示激励视频广告
     * @param listener 广告事件监听器
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    protected abstract void showRewardVideoAd(AdEventListener listener, String posId, String posName);

    /**
     * 显示插屏广告
     * @param listener 广告事件监听器
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    protected abstract void showInterstitialAd(AdEventListener listener, String posId, String posName);
    
    /**
     * 获取当前平台支持的广告类型
     * @return 广告类型数组
     */
    protected abstract AdConfigManager.AdFormat[] getAdTypes();
    
    @Override
    public boolean supportsAdType(AdConfigManager.AdFormat adType) {
        // Scans getAdTypes on every call, so the subclass should return the same formats each time
        // for requestAd and initContainers to agree.
        for (AdConfigManager.AdFormat type : getAdTypes()) {
            if (type == adType) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Does nothing by default and never calls the listener, so a subclass that needs
     * initialisation feedback must override it.
     */
    @Override
    public void onPlatformInit(Platform platform, PlatformListener listener) {
    }
    
    /**
     * 请求广告
     * @param platform 平台配置
     * @param listener 平台监听器
     * @param seq 序列号
     * @param adType 广告类型
     */
    @Override
    public void requestAd(Platform platform, PlatformListener listener, int seq, AdConfigManager.AdFormat adType) {
        // An unsupported format returns without telling the listener. A blocked request asks the
        // listener to change platform, passing true, so the caller moves on.
        if (!supportsAdType(adType)) {
            return;
        }

        if (!canRequest(platform, seq, adType)) {
            listener.onPlatformChanged(platform, true);
            return;
        }

        if (shouldReport(adType)) {
            // The analytics event takes platform.posName as its ID, while the stat event takes
            // platform.posId in its tab2 field.
            sendStat(platform.posName, getPlatformEventName(eventRequest));
            reportAdRequest(platform.posId, adType);
        }
        
        switch (adType) {
            case banner:
                loadBannerAd(platform, listener, seq);
                break;
            case splash:
                loadSplashAd(platform, listener, seq);
                break;
            case rewardVideo:
                loadRewardVideoAd(platform, listener, seq);
                break;
            case interstitial:
                loadInterstitialAd(platform, listener, seq);
                break;
            case feed:
                // Feed sizes come from the UI-thread setup. This case runs on into default, which
                // only breaks.
                loadFeedAd(platform, feedWidth, feedHeight, listener, seq);
            default:
                break;
        }
    }
    
    /**
     * 是否可以请求广告
     * @param platform 平台配置
     * @param seq 序列号
     * @param adType 广告类型
     * @return 是否可以请求
     */
    protected boolean canRequest(Platform platform, int seq, AdConfigManager.AdFormat adType) {
        // Only a seq of 0 can be blocked: it is refused when the matching cache for the position
        // already holds an ad, so the existing ad is used first. Any other seq always passes.
        if (adType == AdConfigManager.AdFormat.interstitial && seq == 0 && interstitialAds.containsKey(platform.posId) && interstitialAds.get(platform.posId).size() > 0) {
            return false;
        }
        if (adType == AdConfigManager.AdFormat.rewardVideo && seq == 0 && rewardVideoAds.containsKey(platform.posId) && rewardVideoAds.get(platform.posId).size() > 0) {
            return false;
        }
        // This check runs for every format, so a reward video or interstitial request with seq 0
        // is also refused when cachedObjects holds something under the same position ID.
        if (cachedObjects != null && cachedObjects.containsKey(platform.posId) && cachedObjects.get(platform.posId).size() > 0 && seq == 0) {
            return false;
        }
        return true;
    }

    /**
     * 是否应该上报统计数据
     * @param adType 广告类型
     * @return 是否应该上报
     */
    protected boolean shouldReport(AdConfigManager.AdFormat adType) {
        // The default reports every request. A subclass can return false to skip the request
        // events for a format while still loading.
        return true;
    }
    
    /**
     * 加载横幅广告
     * @param platform 平台配置
     * @param listener 平台监听器
     * @param seq 序列号
     */
    protected abstract void loadBannerAd(Platform platform, PlatformListener listener, int seq);
    
    /**
     * 加载插屏广告
     * @param platform 平台配置
     * @param listener 平台监听器
     * @param seq 序列号
     */
    protected abstract void loadInterstitialAd(Platform platform, PlatformListener listener, int seq);
    
    /**
     * 加载激励视频广告
     * @param platform 平台配置
     * @param listener 平台监听器
     * @param seq 序列号
     */
    protected abstract void loadRewardVideoAd(Platform platform, PlatformListener listener, int seq);
    
    /**
     * 加载开屏广告
     * @param platform 平台配置
     * @param listener 平台监听器
     * @param seq 序列号
     */
    protected abstract void loadSplashAd (Platform platform, PlatformListener listener, int seq);
    
    /**
     * 加载信息流广告
     * @param platform 平台配置
     * @param width 广告宽度
     * @param height 广告高度
     * @param listener 平台监听器
     * @param seq 序列号
     */
    protected abstract void loadFeedAd(Platform platform, float width, float height, PlatformListener listener, int seq);

    /**
     * 通知监听器广告关闭
     * @param adType 广告类型
     * @param posId 广告位ID
     * @param posName 广告位名称
     */
    protected void dispatchClose(AdConfigManager.AdFormat adType, String posId, String posName) {
        // Only interstitial and reward video listeners hear of a close here. A close of banner,
        // splash or feed is ignored.
        if (adType == AdConfigManager.AdFormat.interstitial) {
            // Both close paths call onAdDone on the listener stored by the last show, and nothing
            // happens when that listener is null.
            if (interstitialListener != null) {
                interstitialListener.onAdDone();
            }
        } else if (adType == AdConfigManager.AdFormat.rewardVideo) {
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdDone();
            }
        }
    }

}
