/*
 * Reports ad timing to analytics through the AdEventListener hooks. A show sends the time since
 * markStart and the time since the construction-time requestTime. A failure sends the time since
 * markStart. All times use SystemClock.uptimeMillis, so requestTime must come from that clock.
 */
package com.mellador.unionsdk.ad;

import android.os.SystemClock;

import com.mellador.unionsdk.i.AdEventListener;
import com.mellador.unionsdk.utils.AnalyticsEvent;

public class AdTimeTracker implements AdEventListener {
	private long startTime;
	private String placement;
	private long requestTime;
	
	public AdTimeTracker(String placement, long requestTime) {
		this.requestTime = requestTime;
		this.placement = placement;
	}
	
	/**
	 * Call this before any show or fail event; otherwise startTime is 0 and the reported value is
	 * the whole uptime.
	 */
	public void markStart() {
		startTime = SystemClock.uptimeMillis();
	}
	
	public long getStartTime() {
		return startTime;
	}

	@Override
	public void onAdShow(String posId, String posName) {
		new AnalyticsEvent.EventBuilder("ad_show_time").addParam("ID", posName)
				.setValue(SystemClock.uptimeMillis() - startTime).build().report();
		new AnalyticsEvent.EventBuilder("ad_time").addParam("Placement", placement)
				.setValue(SystemClock.uptimeMillis() - requestTime).build().report();
	}
	
	@Override
	public void onAdFail(String posId, String posName) {
		new AnalyticsEvent.EventBuilder("ad_impression_fail").addParam("ID", posName)
			.setValue(SystemClock.uptimeMillis() - startTime).build().report();
	}

	@Override
	public void onAdClose(String posId, String posName) {
	}

	@Override
	public void onAdDone() {
	}
}
