/*
 * Loads and caches ads for one ad format as a waterfall of price tiers. For positions other than
 * splash, the constructor starts a round: platforms with basePrice 2 bid first, sortHierarchies
 * merges them back by price once they answer or timeoutMs passes, and sendLoadBatch posts the
 * first tier that has eligible platforms to the waterfall's own handler thread. Load results
 * return through onPlatformSelected and onPlatformChanged. If a whole batch fails, the next tier
 * is loaded; otherwise endLoad runs 2 s later and starts another round while the cache is short
 * and retries remain. loadPlatform instead walks AdManager's platform list one entry at a time and
 * reports a success to the OnPlatformListener.
 */
package com.mellador.unionsdk.ad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.mellador.unionsdk.ad.AdConfigManager.AdFormat;
import com.mellador.unionsdk.ad.AdConfigManager.AdPlatformType;
import com.mellador.unionsdk.i.PlatformListener;
import com.mellador.unionsdk.model.Game;
import com.mellador.unionsdk.model.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AdWaterfall implements PlatformListener {
	private String tag;
	/**
	 * Per-batch results, keyed by posId, where true means loaded. A batch is complete when this
	 * map is the same size as loadedPosIds.
	 */
	private HashMap<String, Boolean> loadResults = new HashMap<>();
	/**
	 * The posIds requested in the current batch. Callbacks for ids not in this list are ignored.
	 */
	private List<String> loadedPosIds = new ArrayList<>();
	/**
	 * The next tier index for loadNextPlatforms. sendLoadBatch sets it to one past the tier it
	 * sent.
	 */
	private int hierarchyIndex;
	private LoadHandler handler;
	private static final int MSG_LOAD = 10001;
	/**
	 * Cleared by any success. That stops loadNextRunnable from advancing and makes allFailed
	 * return false.
	 */
	private boolean active = true;
	private AdFormat position;
	/**
	 * Set when the loadPlatform list runs out; while set, loadNextPlatforms returns early.
	 * onFinished, endLoad and loadPlatform reset it.
	 */
	private boolean exhausted = false;
	/**
	 * Next index into AdManager's platform list. Any value above 0 puts loadNextPlatforms into the
	 * one-platform-at-a-time mode.
	 */
	private int loadIndex;
	private int retryCount = 0;
	private int totalCacheTarget = 2;
	private int minPriorityCount = 1;
	private int nonPriceLimit = 2;
	private int maxRetries = 4;
	private Game.PosInfo posInfo;
	/**
	 * Runs on this instance's own HandlerThread. An MSG_LOAD message must carry a List of
	 * Platform; anything else is ignored.
	 */
	class LoadHandler extends Handler
	{
		public LoadHandler(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_LOAD:
					if(msg.obj != null && msg.obj instanceof List)
					{
						try
						{
							loadPlatforms((List<Platform>)msg.obj);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Watchdog armed by loadPlatforms. If no platform in the batch has succeeded within timeoutMs,
	 * it moves to the next tier even if answers are still pending.
	 */
	private Runnable loadNextRunnable = new Runnable() 
	{
		@Override
		public void run() 
		{
			if(active)
				loadNextPlatforms();
		}
	};
	public AdWaterfall(AdFormat pos, Game.PosInfo pi) {
		tag = getClass().getName();
		position = pos; 
		HandlerThread thread = new HandlerThread(getClass().getName() + hashCode());
		thread.start();
		handler = new LoadHandler(thread.getLooper());
		if (pi != null) 
		{
			posInfo = pi;
			// Banner and feed positions keep a cache target of 1; other formats use the configured
			// totalCacheCount.
			totalCacheTarget = posInfo.totalCacheCount;
			nonPriceLimit = posInfo.nonPriceCacheCount;
			if (posInfo.posType == AdFormat.banner.getType() 
				|| pi.posType == AdFormat.feed.getType()) 
			{
				totalCacheTarget = 1;
			}
			// Splash does not preload here; it loads only through loadPlatform.
			if (pi.posType != AdFormat.splash.getType()) 
			{
				// The first round's bidding requests run on the constructing thread; its load
				// batch is handed to the loader thread.
				retryLoad();
			}
		}
	}
	/**
	 * Serves both as the bidding deadline and as the per-batch watchdog delay.
	 */
	private int timeoutMs = 2000;
	private List<List<Platform>> biddingGroups = new ArrayList<>();
	private Set<String> pendingPosIds = new HashSet<>();
	private HashMap<String, Boolean> bidResults = new HashMap<>();
	/**
	 * Edits posInfo.hierarchies in place. Each basePrice 2 platform is moved into a bidding group,
	 * and a tier left empty is removed. For example, [A(2), B(0)] becomes [B] plus group [A]. On a
	 * retry, the bidders that sortHierarchies merged back are pulled out again.
	 */
	private void startBidding()
	{
		if (posInfo != null)
		{
			biddingGroups = new ArrayList<List<Platform>>();
			Iterator<List<Platform>> hierarchyIt = posInfo.hierarchies.iterator();
			while (hierarchyIt.hasNext())
			{
				List<Platform> hierarchy = hierarchyIt.next();
				List<Platform> biddingPlatform = new ArrayList<>();
				Iterator<Platform> it = hierarchy.iterator();
				while (it.hasNext())
				{
					Platform p = it.next();
					if (p.basePrice == 2)
					{
						biddingPlatform.add(p);
						it.remove();
					}
				}
				if (hierarchy.size() == 0)
				{
					hierarchyIt.remove();
				}
				if (biddingPlatform.size() > 0)
				{
					biddingGroups.add(biddingPlatform);
				}
			}
			if (biddingGroups.size() > 0)
			{
				pendingPosIds = new HashSet<>();
				bidResults = new HashMap<>();
				for (List<Platform> group : biddingGroups)
				{
					for (Platform p : group)
					{
						if (p.basePrice == 2)
						{
							AdManager.getInstance().requestMtgAd(p.type, position, p, biddingListener);
							pendingPosIds.add(p.posId);
						}
					}
				}
				// The flag is reset before the deadline is armed, so answers from this round are
				// counted until the deadline fires.
				biddingTimedOut = false;
				handler.postDelayed(biddingTimeoutRunnable, timeoutMs);
			}
			else
			{
				// With no bidders, loading starts at once in the current tier order.
				sendLoadBatch();
			}
		}
	}
	private boolean biddingTimedOut = false;
	private Runnable biddingTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// After this, late bid answers are dropped, and the order is built from whatever wins
			// have arrived.
			biddingTimedOut = true;
			sortHierarchies();
		}
	};
	/**
	 * Only wins are stored, so the round ends early only when every pending bidder wins. If any
	 * bidder loses, the round waits for the deadline.
	 */
	private void recordBidResult(String posId, boolean success)
	{
		if (biddingTimedOut) return;
		if (success) bidResults.put(posId, true);
		if (pendingPosIds.size() == bidResults.size() && !biddingTimedOut)
		{
			handler.removeCallbacks(biddingTimeoutRunnable);
			sortHierarchies();
		}
	}
	/**
	 * Rebuilds the tier order. Tiers are keyed by their first platform's biddingPrice, and a tier
	 * whose price an earlier tier has joins that tier. Each bidding group goes to the front of the
	 * tier with the same price, or becomes its own tier, and the result is sorted highest price
	 * first: keys 30, 50, 10 become 50, 30, 10. Loading always follows.
	 */
	private synchronized void sortHierarchies()
	{
		if (biddingGroups != null && biddingGroups.size() > 0)
		{
			LinkedHashMap<Integer, List<Platform>> sortedMap = new LinkedHashMap<>();
			for (List<Platform> hierarchy : posInfo.hierarchies)
			{
				Platform platform = hierarchy.get(0);
				if (sortedMap.containsKey(platform.biddingPrice))
				{
					sortedMap.get(platform.biddingPrice).addAll(hierarchy);
				}
				else
				{
					sortedMap.put(platform.biddingPrice, hierarchy);
				}
			}
			for (List<Platform> group : biddingGroups)
			{
				for (Platform p : group)
				{
					// Marks each bidder as won or lost. loadPlatforms skips the losers.
					if (bidResults.containsKey(p.posId))
					{
						p.biddingSuccess = true;
					}
					else
					{
						p.biddingSuccess = false;
					}
				}
				if (sortedMap.containsKey(group.get(0).biddingPrice))
				{
					sortedMap.get(group.get(0).biddingPrice).addAll(0, group);
				}
				else
				{
					sortedMap.put(group.get(0).biddingPrice, group);
				}
			}
			ArrayList<Entry<Integer, List<Platform>>> list = new ArrayList<Entry<Integer, List<Platform>>>(sortedMap.entrySet());
	        Collections.sort(list, new Comparator<Map.Entry<Integer,List<Platform>>>()
	        {
				@Override
				public int compare(Entry<Integer, List<Platform>> arg0,	Entry<Integer, List<Platform>> arg1)
				{
					// Orders entries from the highest biddingPrice key to the lowest; equal keys
					// cannot occur because the map merged them.
					return arg0.getKey() - arg1.getKey() == 0 ? 0 : arg0.getKey() - arg1.getKey() > 0 ? -1 : 1;
				}
	        });
	        List<List<Platform>> finalList = new ArrayList<>();
	        for (Map.Entry<Integer,List<Platform>> item : list)
	        {
	        	finalList.add(item.getValue());
	        }
	        posInfo.hierarchies = finalList;
		}
		sendLoadBatch();
	}
	/**
	 * Treats onPlatformSelected as a lost bid and any onPlatformChanged as a win, whatever its
	 * boolean says.
	 */
	private PlatformListener biddingListener = new PlatformListener()
	{
		@Override
		public void onPlatformSelected(Platform p)
		{
			recordBidResult(p.posId, false);
		}
		@Override
		public void onPlatformChanged(Platform p, boolean success)
		{
			recordBidResult(p.posId, true);
		}
		@Override
		public void onFinished()
		{
			
		}
	};	
	/**
	 * Runs on the loader thread. It arms loadNextRunnable as a timeoutMs watchdog that moves on to
	 * the next tier. Bidders that lost are neither tracked nor requested, so the result count
	 * ends the batch once every requested platform has answered.
	 */
	private void loadPlatforms(List<Platform> ps)
	{
		// An empty batch changes nothing and arms no watchdog.
		if (ps.size() > 0){
			active = true;
			handler.removeCallbacks(loadNextRunnable);
			handler.postDelayed(loadNextRunnable, timeoutMs);	
			// Every id is recorded before any request is sent. Otherwise a fast answer would be
			// checked against a partial list and could make the batch look complete after its
			// first reply.
			loadedPosIds.clear();
			loadResults.clear();
			for (Platform p : ps)
			{
				if (p.basePrice == 2 && !p.biddingSuccess) continue;
				addLoadedPosId(p.posId);	
			}
			for (Platform p : ps)
			{
				if (p.basePrice == 2 && !p.biddingSuccess) continue;
				AdManager.getInstance().requestAd(position, p, this, p.basePrice);
			}
		}
	}
	/**
	 * Has two modes. If loadIndex is above 0, it sends the next single platform from AdManager's
	 * list. Otherwise it sends the next price tier, filtered as in sendLoadBatch.
	 */
	private synchronized void loadNextPlatforms()
	{
		try{
			loadResults.clear();
			loadedPosIds.clear();
			if(exhausted) return;
			if (loadIndex > 0)
			{
				List<Platform> fis = AdManager.getInstance().getPlatforms(position);
				if (loadIndex < fis.size()) 
				{
					List<Platform> batch = new ArrayList<>();
					batch.add(fis.get(loadIndex));
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOAD;
					msg.obj = batch;
					handler.sendMessage(msg);
					loadIndex ++;
				} 
				else 
				{
					// The list has run out, so it only marks the walk exhausted and resets both
					// indexes. It does not call endLoad here.
					exhausted = true;
					hierarchyIndex = 0;
					loadIndex = 0;
				}
			} 
			else 
			{
				// An index of 0 means no tier has been sent yet, so the walk ends here instead of
				// starting over.
				if (hierarchyIndex > 0 && hierarchyIndex < posInfo.hierarchies.size()) 
				{
					exhausted = false;
					List<Platform> batch = new ArrayList<Platform>();
					Iterator<Platform> it = posInfo.hierarchies.get(hierarchyIndex).iterator();
					while (it.hasNext()) 
					{
						Platform p = it.next();
						if (p.basePrice == 2) 
						{
							batch.add(p);
						} 
						else if (p.basePrice == 1) 
						{
							if (p.adShowCount < p.limit) 
							{
								batch.add(p);
							}
						} 
						else if (p.basePrice == 0) 
						{
							// nonPriceCount is the cached count saved by the last hasEnoughCache
							// call. With a limit of 2 and 2 already cached, unpriced platforms are
							// skipped.
							if (nonPriceCount < nonPriceLimit) 
							{
								if (p.adShowCount == 0 || p.adShowCount < p.limit)
								{
									if (posInfo.posType == AdFormat.banner.getType()) 
									{
										// On banners, gdt and mtg platforms are only retried while
										// their failCount is at most 5.
										if (p.type != AdPlatformType.gdt.getType() && p.type != AdPlatformType.mtg.getType()) 
										{
											batch.add(p);
										} 
										else 
										{
											if (p.failCount <= 5)
											{
												batch.add(p);
											}
										}
									} 
									else
									{
										batch.add(p);
									}
								}
							}
						}
					}
					if (batch.size() > 0) 
					{
						Message msg = handler.obtainMessage();
						msg.what = MSG_LOAD;
						msg.obj = batch;
						handler.sendMessage(msg);
						hierarchyIndex++;
					} 
					else
					{
						// A tier with no eligible platform is skipped by recursing to the next
						// one.
						hierarchyIndex++;
						loadNextPlatforms();
					}
				} 
				else 
				{
					hierarchyIndex = 0;
					loadIndex = 0;
					endLoad();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	private void addLoadedPosId(String posId) {
		loadedPosIds.add(posId);
	}
	/**
	 * Returns true only while no platform has succeeded and every requested id has reported
	 * failure. With no ids and no results, 0 equals 0, so it returns true while active.
	 */
	private boolean allFailed() 
	{
		if (!active) 
		{
			return false;
		}
		if (loadedPosIds.size() == loadResults.size()) 
		{
			int failed = 0;
			for (Entry<String, Boolean> en : loadResults.entrySet()) 
			{
				if (!en.getValue()) 
				{
					failed++;
				}
			}
			if (failed == loadResults.size()) 
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Splash positions are ignored. For other positions, it resets the counters, lowers maxRetries
	 * to 2 for later rounds, and starts a new round only when the cache is short.
	 */
	@Override
	public void onFinished() 
	{
		if (posInfo != null) 
		{
			if (posInfo.posType == AdFormat.splash.getType()) 
			{
				return;
			}
			retryCount = 0;
			maxRetries = 2;
			loadIndex = 0;
			exhausted = false;
			if (hasEnoughCache()) 
			{
				return;
			}
			retryLoad();
		}
	}
	private boolean isLoaded(String posId) 
	{
		for (String s : loadedPosIds) 
		{
			if (posId.equals(s)) 
			{
				return true;
			}
		}
		return false;
	}
	private void retryLoad() 
	{
		retryCount++;
		startBidding();
	}
	/**
	 * Sends the first tier that contains an eligible platform, then returns. If no tier qualifies,
	 * it calls endLoad, which may start another round.
	 */
	private void sendLoadBatch() {
		try{
			List<Platform> batch = new ArrayList<>();
			for(List<Platform> ps : posInfo.hierarchies)
			{
				Iterator<Platform> it = ps.iterator();
				while(it.hasNext())
				{
					Platform p = it.next();
					if (p.basePrice == 2) 
					{
						batch.add(p);
					}
					else if (p.basePrice == 1) 
					{
						if (p.adShowCount < p.limit) 
						{
							batch.add(p);
						} 
					} 
					else if (p.basePrice == 0) {
						if (nonPriceCount < nonPriceLimit) 
						{
							if (p.adShowCount < p.limit)
							{
								if (posInfo.posType == AdFormat.banner.getType()) 
								{
									if (p.type != AdPlatformType.gdt.getType() && p.type != AdPlatformType.mtg.getType())
									{
										batch.add(p);
									} 
									else 
									{
										if (p.failCount <= 5)
										{
											batch.add(p);
										}
									}
								} 
								else 
								{
									batch.add(p);
								}
							}
						}
					}
				}
				if(batch.size() > 0)
				{
					Message msg = handler.obtainMessage();
					msg.what = MSG_LOAD;
					msg.obj = batch;
					handler.sendMessage(msg);
					// indexOf finds the first equal list, so hierarchyIndex points just past the
					// tier that was sent.
					hierarchyIndex = posInfo.hierarchies.indexOf(ps) + 1;
					return;
				}
			}
			endLoad();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Stops the watchdog and clears the batch state, then starts another round unless retries are
	 * used up or the cache is enough. With maxRetries 4, the constructor's round counts as 1, so
	 * at most 3 more follow.
	 */
	private void endLoad() 
	{
		loadResults.clear();
		loadedPosIds.clear();
		handler.removeCallbacks(loadNextRunnable);
		if (retryCount >= maxRetries)
		{
			return;
		}
		if (hasEnoughCache()) 
		{
			return;
		}
		loadIndex = 0;
		exhausted = false;
		retryLoad();
	}
	
	/**
	 * Last values computed by hasEnoughCache. The tier filters read nonPriceCount.
	 */
	private int priorityCount = 0;
	private int nonPriceCount = 0;
	/**
	 * Counts cached ads once per unique posId; on banners, only csj platforms count. It is enough
	 * when at least one cached ad is priced and the total reaches the target. With a target of 2,
	 * counts of 1 priced and 1 unpriced pass, while 0 priced and 3 unpriced fail.
	 */
	private boolean hasEnoughCache() 
	{
		int priorityCount = 0;
		int nonPriceCount = 0;
		List<String> posIds = new ArrayList<>(); 
		if (posInfo != null) 
		{
			for(List<Platform> ps : posInfo.hierarchies)
			{
				for(Platform p : ps)
				{
					boolean found = false;
					for (String id : posIds) 
					{
						if (id.equals(p.posId)) 
						{
							found = true;
						}
					}
					if (!found) 
					{
						posIds.add(p.posId);
						if (posInfo.posType == AdFormat.banner.getType()) 
						{
							if (p.type == AdPlatformType.csj.getType())
							{
								if (p.basePrice == 1 || p.basePrice == 2) 
								{
									priorityCount += AdManager.getInstance().getAdCount(p, position);
								}
								else
								{
									nonPriceCount += AdManager.getInstance().getAdCount(p, position);
								}
							}
						} 
						else 
						{
							if (p.basePrice == 1 || p.basePrice == 2) 
							{
								priorityCount += AdManager.getInstance().getAdCount(p, position);
							} 
							else 
							{
								nonPriceCount += AdManager.getInstance().getAdCount(p, position);
							}
						}
					}
				}
			}
		}
		this.priorityCount = priorityCount;
		this.nonPriceCount = nonPriceCount;
		if (priorityCount >= minPriorityCount && (priorityCount + nonPriceCount) >= totalCacheTarget) 
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Set by loadPlatform and called on a success in the defaultStrategy path.
	 */
	private OnPlatformListener callback;
	public interface OnPlatformListener {
		public void onPlatformSelected(Platform p);
	}
	/**
	 * A load failure. In defaultStrategy mode it goes to the next single platform. Otherwise it
	 * records false, and once the batch is complete it either moves to the next tier or schedules
	 * endLoad after 2 s.
	 */
	@Override
	public synchronized void onPlatformSelected(Platform p) 
	{
		if (p != null) 
		{
			String posId = p.posId;
			String name = p.posName;
			if (p.defaultStrategy) 
			{
				if (isLoaded(posId)) 
				{
					loadNextPlatforms();
				}
			} 
			else 
			{
				if (isLoaded(posId)) 
				{
					loadResults.put(posId, false);
					if (loadResults.size() == loadedPosIds.size()) 
					{
						if (allFailed() && !exhausted) 
						{
							loadNextPlatforms();
						}
						else
						{
							handler.removeCallbacks(loadNextRunnable);
							handler.postDelayed(new Runnable() 
							{
								@Override
								public void run()
								{
									endLoad();
								}
							}, 2000);
						}
					}
				} 
			}
		}
	}
	
	/**
	 * In defaultStrategy mode a success ends the walk and notifies the callback. Otherwise
	 * changed=true, or a banner from a platform other than csj, counts as failure, and anything
	 * else counts as success.
	 */
	@Override
	public synchronized void onPlatformChanged(Platform p, boolean changed) 
	{
		if (p != null) {
			if (p.defaultStrategy) 
			{
				if (changed || isLoaded(p.posId))
				{
					loadResults.put(p.posId, true);
					active = false;
					if (callback != null) 
					{
						callback.onPlatformSelected(p);
					}
				}
			} 
			else 
			{
				if (isLoaded(p.posId)) 
				{
					if (changed) 
					{
						loadResults.put(p.posId, false);
					} 
					else 
					{
						if (posInfo.posType == AdFormat.banner.getType() && p.type != AdPlatformType.csj.getType()) 
						{
							loadResults.put(p.posId, false);
						} 
						else
						{
							loadResults.put(p.posId, true);
							active = false;
						}
					}
					if (loadResults.size() == loadedPosIds.size()) 
					{
						if (allFailed() && !exhausted) 
						{
							loadNextPlatforms();
						} 
						else
						{
							handler.removeCallbacks(loadNextRunnable);
							// The watchdog is removed so it cannot skip a tier that already
							// succeeded; endLoad then decides whether to retry.
							handler.postDelayed(new Runnable() 
							{
								@Override
								public void run() 
								{
									endLoad();
								}
							}, 2000);
						}
					}
				} 
			}
		}
	}
	/**
	 * Starts the single-platform walk at the first entry and leaves loadIndex at 1, so later
	 * failures continue in this mode. An empty list sends nothing.
	 */
	public void loadPlatform(OnPlatformListener cb) 
	{
		callback = cb;
		loadIndex = 0;
		exhausted = false;
		List<Platform> fis = AdManager.getInstance().getPlatforms(position);
		if (fis.size() > 0) 
		{
			List<Platform> batch = new ArrayList<>();
			batch.add(fis.get(loadIndex));
			Message msg = handler.obtainMessage();
			msg.what = MSG_LOAD;
			msg.obj = batch;
			handler.sendMessage(msg);
			loadIndex ++;
		}
	}
}
