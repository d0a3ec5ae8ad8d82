/*
 * Sends events from this process to the app through one static Messenger, and hands push data and
 * timer ticks to the app's own package as an Intent. sendEvent can only succeed after setMessenger
 * has stored a non-null Messenger; until then each call logs and returns false. sendPush both
 * starts a service and broadcasts the same Intent, and records failure statistics if either step
 * throws. sendTimer only starts the service.
 */
package com.tencent.wnsnetsdk.service;

import android.content.Intent;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.Global;
import com.tencent.wnsnetsdk.data.PushData;
import com.tencent.wnsnetsdk.ipc.IPushClient;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.Serializable;

public class WnsNotify
{
	public static final String TAG = "WnsNotify";
	/**
	 * Read by every sendEvent call and replaced as a whole by setMessenger; null until that runs.
	 */
	public static Messenger CLIENT_MESSENGER;

	public static Messenger getMessenger()
	{
		return CLIENT_MESSENGER;
	}

	public static final boolean sendEvent(int event)
	{
		return sendEvent(event, 0, null);
	}

	public static final boolean sendEvent(int event, int arg)
	{
		return sendEvent(event, arg, null);
	}
	/**
	 * The shorter overloads all land here, with arg 0, obj null and ext null where not given.
	 */
	public static final boolean sendEvent(int event, int arg, Object obj)
	{
		return sendEvent(event, arg, obj, null);
	}

	/**
	 * 向App发送消息
	 *
	 * @param event
	 *            消息的ID
	 * @param arg
	 *            消息的数据可以另外设置
	 * @param obj
	 *            消息的数据可以另外设置
	 */
	public static boolean sendEvent(int event, int arg, Object obj, String ext)
	{
		Messenger messenger = getMessenger();
		if (messenger != null)
		{
			Message msg = Message.obtain();
			msg.what = event;
			msg.arg1 = arg;

			// String, Integer and Long are all Serializable, so their checks must come first. An
			// Integer goes into arg2 rather than the bundle, and an object that is none of these
			// is dropped. For example sendEvent(4, 1234) yields what=4, arg1=1234, arg2=0 and an
			// empty bundle.
			if (obj != null)
			{
				if (obj instanceof String)
					msg.getData().putString("event.extra", obj.toString());
				else if (obj instanceof Integer)
					msg.arg2 = (Integer) obj;
				else if (obj instanceof Long)
					msg.getData().putLong("event.extra", (Long) obj);
				else if (obj instanceof Serializable)
					msg.getData().putSerializable("event.extra", (Serializable) obj);
			}

			if (ext != null)
			{
				msg.getData().putString("event.extra2", ext);
			}

			try
			{
				messenger.send(msg);
			}
			catch (RemoteException e)
			{
				WnsLogUtils.e(TAG, "sendEvent failed", e);
				return false;
			}
		}
		else
		{
			WnsLogUtils.i(TAG, "sendEvent messenger is null , event=" + event + " ,arg1=" + arg
					+ " ,obj=" + obj + " ,ext=" + ext);
			return false;
		}
		// True only means the Message was handed to the Messenger, not that the app acted on it.
		return true;
	}

	public static void setMessenger(Messenger msg)
	{
		CLIENT_MESSENGER = msg;
	}

	public static void sendPush(PushData[] pushs, long uin)
	{
		Intent intent = new Intent(IPushClient.PUSH_ACTION);

		intent.setPackage(Global.getPackageName());

		PushData.toIntent(intent, pushs);

		intent.putExtra("uin", uin);

		boolean bFlag = false;
		try
		{
			Global.startService(intent);
			Global.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			bFlag = true;
			WnsLogUtils.e(TAG, "", e);
		}

		// Set when startService or sendBroadcast threw; a throw from startService also means no
		// broadcast went out.
		if(bFlag)
		{
			try
			{
				// One record with result code 620 per push entry, each delivered at once, then a
				// single flush after the loop.
				for (int i = 0, size = pushs.length; i < size; i++)
				{
			        Statistic statistic = AccessCollector.getInstance().create();
			        statistic.setValue(Statistic.ToUIN, uin);
			        statistic.setValue(Statistic.CommandId, "wns.push.fail");
			        statistic.setValue(Statistic.TimeCost, 0);
			        statistic.setValue(Statistic.ResultCode_i, 620);

			        AccessCollector.getInstance().collect(statistic);
			        AccessCollector.getInstance().forceDeliver();
				}
		        AccessCollector.getInstance().flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void sendTimer(String timerName, boolean repeat)
	{
		Intent intent = new Intent(IPushClient.PUSH_ACTION);

		intent.setPackage(Global.getPackageName());

		intent.putExtra("push.type", 3);
		intent.putExtra("push.data", timerName);
		intent.putExtra("push.expired", repeat);

		try
		{
			Global.startService(intent);
		}
		catch (Exception e)
		{
			WnsLogUtils.e(TAG, "", e);
		}
	}

}
