/*
 * Holds one push message (timestamp, payload bytes, add time, source byte and flag byte) and
 * copies arrays of them into and out of an Intent's extras. toIntent writes the element count
 * under "push.count" and, for each index i, five extras whose keys end in i, such as "push.time0"
 * and "push.data0". fromIntent reads the same keys back, so the two methods must keep their key
 * names in step.
 */
package com.tencent.wnsnetsdk.data;

import android.content.Intent;

public final class PushData {
	public long   time     = 0;
	public byte[] data     = null;
	public long   addTime;
	public byte   src;
	public byte   flag;

	public PushData(long time)
	{
		setTime(time);
	}

	public static PushData create()
	{
		return new PushData(System.currentTimeMillis());
	}

	public static PushData[] fromIntent(Intent intent)
	{
		// A missing count reads as 0, which yields an empty array.
		int count = intent.getIntExtra("push.count", 0);

		PushData[] dataArray = new PushData[count];
		for (int i = 0; i < count; i++)
		{
			String idx = String.valueOf(i);

			// create stamps the current time, but the next line replaces it with the stored extra,
			// which is 0 when that extra is absent.
			dataArray[i] = PushData.create();
			dataArray[i].setTime(intent.getLongExtra("push.time" + idx, 0));
			dataArray[i].setData(intent.getByteArrayExtra("push.data" + idx));
			dataArray[i].setAddTime(intent.getLongExtra("push.addTime" + idx,
			        0));
			dataArray[i].setSrc(intent.getByteExtra("push.src" + idx,
			        (byte) 0));
			dataArray[i].setFlag(intent.getByteExtra("push.flag" + idx,
			        (byte) 0));
		}
		return dataArray;
	}
	
	public static void toIntent(Intent intent, PushData[] dataArray)
	{
		intent.putExtra("push.count", dataArray.length);
		for (int i = 0; i < dataArray.length; i++)
		{
			// This is written once per element, so it appears only when the array is non-empty.
			intent.putExtra("push.type", 1);
			intent.putExtra("push.time" + String.valueOf(i),
			        dataArray[i].getTime());
			intent.putExtra("push.data" + String.valueOf(i),
			        dataArray[i].getData());
			intent.putExtra("push.addTime" + String.valueOf(i),
			        dataArray[i].getAddTime());
			intent.putExtra("push.src" + String.valueOf(i), dataArray[i].getSrc());
			intent.putExtra("push.flag" + String.valueOf(i),
			        dataArray[i].getFlag());
		}
	}

	public long getAddTime()
	{
		return addTime;
	}

	public byte[] getData()
	{
		return data;
	}

	public byte getFlag()
	{
		return flag;
	}

	public byte getSrc()
	{
		return src;
	}

	public long getTime()
	{
		return time;
	}

	public void setAddTime(long addTime)
	{
		this.addTime = addTime;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public void setFlag(byte flag)
	{
		this.flag = flag;
	}

	public void setSrc(byte src)
	{
		this.src = src;
	}

	public void setTime(long time)
	{
		this.time = time;
	}
	
	
}
