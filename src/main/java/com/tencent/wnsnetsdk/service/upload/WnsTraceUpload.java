/*
 * Uploads the log that covers a time window, as one task on WnsThreadPool. The static send methods
 * build an instance and start it. Both constructors normalise the window through checkTimespan,
 * while the setters change fields without that check. run asks WnsTracer for a report file
 * spanning the window, reports HttpRetCode_NO_FILE to the listener when that file is missing or
 * empty, and otherwise passes it to WnsUploader.uploadFile and reports the outcome.
 */
package com.tencent.wnsnetsdk.service.upload;

import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.debug.WnsTracer;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.io.File;

/**
 * 日志上传
 */
public class WnsTraceUpload implements Runnable
{
	public static final String TAG = "TraceSender";

	/**
	 * Placeholder defaults; both constructors overwrite them.
	 */
	public long uin = 999;
	public long startTime = -1;
	public long endTime = -1;
	public int level = -1;

	/**
	 * @param uin
	 * @param serverUrl
	 * @param startTime
	 * @param endTime
	 * @param level
	 */
	static public void send(long uin, String serverUrl, String backupServerUrl,  long startTime, long endTime, int level, long batchid, String attach)
	{
		WnsTraceUpload upload = new WnsTraceUpload(uin, serverUrl, backupServerUrl, startTime, endTime, level, batchid, attach);
		upload.start();
	}

	static public void send(long uin, String serverUrl, String backupServerUrl,  long startTime, long endTime, int level, String title, String content,  int flag, String category, long batchid, String attach, UploadCallback callback)
	{
		WnsTraceUpload upload = new WnsTraceUpload(uin, serverUrl, backupServerUrl, startTime, endTime, level, title, content, flag, category, batchid, attach, callback);
		upload.start();
	}

	/**
	 * Stays null when built through the eight-argument constructor, and then run reports to no
	 * one; title, content and category also stay null there.
	 */
	public UploadCallback listener;
	public String title;
	public String content;
	public String category;
	public String backupServerUrl;
	public long batchid = 0;
	
	public String serverUrl;
	public String attachInfo;

	/**
	 * @param uin
	 * @param serverUrl
	 * @param startTime
	 * @param endTime
	 * @param level
	 * @param batchid 
	 */
	public WnsTraceUpload(long uin, String serverUrl, String backupServerUrl,  long startTime, long endTime, int level, String title, String content,  int flag, String category, long batchid, String attachinfo, UploadCallback listener)
	{
		this.uin = uin;
		this.serverUrl = serverUrl;
		this.backupServerUrl = backupServerUrl;
		this.startTime = startTime;
		this.endTime = endTime;
		this.level = level;
		this.title = title;
		this.content = content;
		this.listener = listener;
		this.category = category;
		this.batchid = batchid;
		this.attachInfo = attachinfo;
		checkTimespan();
	}
	
	public WnsTraceUpload(long uin, String serverUrl, String backupServerUrl,  long startTime, long endTime, int level,  long batchid, String attach)
	{
		this.uin = uin;
		this.serverUrl = serverUrl;
		this.backupServerUrl = backupServerUrl;
		this.startTime = startTime;
		this.endTime = endTime;
		this.level = level;
		this.batchid = batchid;
		this.attachInfo = attach;
		checkTimespan();
	}

	/**
	 * Orders the window and fills unset ends. start=0, end=0 becomes end=now and
	 * start=now-86,400,000 (24 hours back); start=2000, end=1000 is swapped to 1000..2000 first.
	 */
	private void checkTimespan()
	{
		if (this.startTime > this.endTime)
		{
			long tmp = this.startTime;
			this.startTime = this.endTime;
			this.endTime = tmp;
		}
		long now = System.currentTimeMillis();
		// 结束时间无效，设置成当前时间
		if (this.endTime <= 0)
			this.endTime = System.currentTimeMillis();
		// 开始时间无效，设置成当前时间 往前24小时
		if (this.startTime <= 0)
			this.startTime = this.endTime - 86400 * 1000;
	}

	public long getUin()
	{
		return uin;
	}

	public String getServerUrl()
	{
		return serverUrl;
	}
	
	public String getBackupServerUrl()
	{
		return backupServerUrl;
	}
	
	public long getBatchid()
	{
		return batchid;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public int getLevel()
	{
		return level;
	}
	
	public String getAttachInfo()
	{
		return attachInfo;
	}
	
	public void setUin(long uin)
	{
		this.uin = uin;
	}

	public void setServerUrl(String serverUrl)
	{
		this.serverUrl = serverUrl;
	}
	
	public void setBackupServerUrl(String serverUrl)
	{
		this.backupServerUrl = serverUrl;
	}

	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public void setLevel(int level)
	{
		this.level = level;
	}
	
	public void setBatchid(long batchid)
	{
		this.batchid = batchid;
	}
	
	public void setAttachInfo(String attach)
	{
		this.attachInfo = attach;
	}

	/**
	 * Returns at once; run happens later on a pool thread, so results arrive only through the
	 * listener.
	 */
	public void start()
	{
		WnsThreadPool.getInstance().execute(this);
	}

	@Override
	public void run()
	{
		WnsLogUtils.i(TAG, "BEGIN TraceUpload of " + getUin() + " with SERVER = " + serverUrl);

		// The file is chosen by end time and span; the absolute difference keeps the span positive
		// even if setters left start after end.
		File file = WnsTracer.prepareReportLogFileByTime(getEndTime(), Math.abs(getEndTime() - getStartTime()));
		WnsLogUtils.i(
				TAG,
				String.format("Upload LogTime from [%s] to [%s]", WnsTracer.printTimeStr(getEndTime()),
						WnsTracer.printTimeStr(getStartTime())));
		if (file == null || !file.exists() || file.length() == 0)
		{
			WnsLogUtils.e(TAG, "END TraceUpload of " + getUin() + " With File Error : " + file);
			if ((listener != null))
			{
				listener.onComplete(false, WnsUploader.HttpRetCode_NO_FILE);
			}
			return;
		}

		// A batchid of 0 makes uploadFile use the current time in seconds, so every piece of this
		// file shares one id.
		boolean ret = WnsUploader.uploadFile(uin, getServerUrl(), file, title, content, category, getBackupServerUrl(), getBatchid(), getAttachInfo());
		// run executes on the pool thread that called uploadFile, so the thread-local code read
		// below is this upload's; success always reports HttpRetCode_SUCC (0).
		if ((listener != null))
		{
			// A failed upload has just set this thread's code.
			listener.onComplete(ret, ret ? WnsUploader.HttpRetCode_SUCC : WnsUploader.sThreadRetCode.get());
		}
	}

	
}
