/*
 * Ends the service process after a long uptime. On each clock tick the listener checks
 * isSuicideTime, which needs the flag on, uptime above SUICIDE_TIMESPAN (default 43,200,000 ms)
 * and power-save mode, then asks the app to act via event 4 with this pid.
 */
package com.tencent.wnsnetsdk.service;

import com.tencent.wnsnetsdk.base.os.clock.Clock;
import com.tencent.wnsnetsdk.base.os.clock.OnClockListener;
import com.tencent.wnsnetsdk.base.os.clock.SimpleClock;

public class WnsSuicide
{
	public static final long INTERVAL_CHECK_SUICIDE = 30 * 1000; //30秒检查一次
	public static long SUICIDE_TIMESPAN = 12 * 60 * 60 * 1000; //12小时=720分钟
	public static boolean SUICIDE_ENABLED = true;
	public static SimpleClock SUICIDE_CLOCK;
	public static OnClockListener SUICIDE_CLOCK_LISTENER = new OnClockListener()
	{
		@Override
		public boolean onClockArrived(Clock clock)
		{
			if (isSuicideTime())
			{
				// The process exits by itself only when the event cannot be delivered.
				if (!WnsNotify.sendEvent(4, android.os.Process.myPid()))
				{
					System.exit(0);
				}
			}

			return true;
		}
	};

	public static boolean isSuicideTime()
	{
		if (!SUICIDE_ENABLED)
			return false;

		return WnsGlobal.startupTimespan() > SUICIDE_TIMESPAN && WnsGlobal.isPowerSave();
	}

	public static final void setEnabled(boolean b)
	{
	}

	public static final void setTimespan(long timespan)
	{
		SUICIDE_TIMESPAN = timespan;
	}
}
