/*
 * Uploads a file to a log-report server in pieces of up to 512 KB. Each piece is wrapped in a
 * WnsCmdReportLog, encoded, passed through LogReportRequest and POSTed by doSend, which tries the
 * primary URL and then the backup through doAutoWapSend. doAutoWapSend keeps in proxyMode
 * whichever route first worked. Each request's code goes to the shared HttpRetCode and the
 * per-thread sThreadRetCode, and every piece's result is recorded as a feedback.uploadfile
 * statistic. The async variants run this on WnsThreadPool.
 */
package com.tencent.wnsnetsdk.service.upload;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.debug.TraceLevel;
import com.tencent.wnsnetsdk.base.os.Http;
import com.tencent.wnsnetsdk.base.os.WnsThreadPool;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.NetworkType;
import com.tencent.wnsnetsdk.base.util.DataUtils;
import com.tencent.wnsnetsdk.data.CacheDataManager;
import com.tencent.wnsnetsdk.data.protocol.LogReportRequest;
import com.tencent.wnsnetsdk.debug.WnsTracer;
import com.tencent.wnsnetsdk.jce.QMF_LOG.LogInfo;
import com.tencent.wnsnetsdk.jce.QMF_LOG.WnsCmdReportLog;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.service.WnsGlobal;
import com.tencent.wnsnetsdk.util.WupTool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 数据上传接口
 * 
 */
public class WnsUploader
{

	public static final String TAG = "WnsUploader";
	/**
	 * 524,288 bytes per request; prepareUploadFile rejects files of 20 pieces or more, that is
	 * 10,485,760 bytes and up.
	 */
	public static final int PIECE_SIZE = 512 * 1024;// 512k
	public static final int HttpRetCode_SUCC = 0;
	public static final int HttpRetCode_NO_FILE = -1;

	/**
	 * Shared by all threads. NeverTry probes; once Direct or ViaProxy is set, nothing here changes
	 * it again, so later requests use only that route.
	 */
	public static volatile Http.HttpProxyMode proxyMode = Http.HttpProxyMode.NeverTry;
	/**
	 * Holds the code of the most recent request from any caller. uploadFile reads the calling
	 * thread's own code instead.
	 */
	public static int HttpRetCode = 0;

	/**
	 * Per-thread copy of the last request code, so concurrent uploads on pool threads do not read
	 * each other's result; it starts at 0, and remove() returns it to 0.
	 */
	static final ThreadLocal<Integer> sThreadRetCode = new ThreadLocal<Integer>()
	{
		@Override
		protected Integer initialValue()
		{
			return 0;
		}
	};
	
	public static boolean doAutoWapSend(String serverUrl, String backupServerUrl, String contentType, byte[] data)
	{
		int timeout = 60*1000;
		int ret = 0;
		switch(proxyMode)
		{
		// Direct first, then the default proxy only on a WAP network. If both fail the mode stays
		// NeverTry and the next call probes again; the code recorded is that of the last attempt.
		case NeverTry:
			ret = Http.doRequest(serverUrl, contentType, data, false, null, timeout, timeout, backupServerUrl);
			if(Http.isSuccess(ret))
			{
				proxyMode = Http.HttpProxyMode.Direct;
			}
			else
			{
				if(NetworkDash.isWap())
				{
					ret = Http.doRequest(serverUrl, contentType, data, false, Http.HttpProxy.Default, timeout, timeout, backupServerUrl);
					if(Http.isSuccess(ret))
					{
						proxyMode = Http.HttpProxyMode.ViaProxy;
					}
				}
			}
			break;
		case Direct:
			ret = Http.doRequest(serverUrl, contentType, data, false, null, timeout, timeout, backupServerUrl);
			break;
		case ViaProxy:
			ret = Http.doRequest(serverUrl, contentType, data, false, Http.HttpProxy.Default, timeout, timeout, backupServerUrl);
			break;
		default:
			return false;
		}
		HttpRetCode = ret;
		sThreadRetCode.set(ret);
		return Http.isSuccess(ret);
	}
	
	public static boolean doSend(String serverUrl, String backupServerUrl, String contentType, byte[] data)
	{
		// Null is passed as backup so that each call hits one URL. The backup is tried here once,
		// only after the primary fails, and its code then replaces the primary's.
		boolean bFlag = doAutoWapSend(serverUrl, null, contentType, data);
		if (!bFlag && backupServerUrl != null)
		{
			bFlag = doAutoWapSend(backupServerUrl, null, contentType, data);
		}
		return bFlag;
	}

	public static File prepareUploadFile(File file)
	{
		if (file == null)
		{
			return null;
		}

		File dir = WnsTracer.getLogFilePath();
		String message = null;
		// The first failing check sets message. For example a 10,485,760-byte file gets the
		// too-large text while a 10,485,759-byte file passes; a directory gets a listing of its
		// entries.
		if (!file.exists())
		{
			message = "wns tips : file [" + file.getPath() + "] not exists";
		}
		else if (!file.canRead())
		{
			message = "wns tips : file [" + file.getPath() + "] can not access.";
		}
		else if (file.isFile() && file.length() == 0)
		{
			message = "wns tips : file [" + file.getPath() + "] length = 0";
		}
		else if (file.length() >= 20 * PIECE_SIZE)
		{
			message = "wns tips : file [" + file.getPath() + "] length = " + file.length() + " > "
					+ PIECE_SIZE * 20 + " , is too large.";
		}
		else if (file.isDirectory())
		{
			// 打印目录下的文件
			StringBuilder b = new StringBuilder();
			b.append("Directory : " + file.getPath() + "\nfile list:" + "\n\n");
			File[] array = file.listFiles();
			for (File f : array)
			{
				b.append((f.isDirectory() ? "D" : "F") + "\t" + (f.canRead() ? "R" : "-") + "\t"
						+ f.length() + "\t\t" + f.getName() + "\n");
			}
			message = b.toString();
		}
		if (!TextUtils.isEmpty(message))
		{

			WnsLogUtils.e(TAG, "upload error.");

			// Any problem swaps the input for an error text in the log directory, deleted first so
			// it is written afresh; the caller then uploads that text, and otherwise gets the
			// original file back.
			file = new File(dir, "uploadfile.err.txt");
			if (file.exists())
				file.delete();

			WnsTracer.writeTagToFile(file, message);
		}
		return file;
	}

	/**
	 * 上报access点
	 * 
	 * @param uin
	 * @param ret
	 */
	public static void reportFileUpload(long uin, int ret)
	{
        // Records one result with placeholder size, IP and port values; forceDeliver and flush
        // send it right away.
        Statistic statistic = AccessCollector.getInstance().create();
        statistic.setValue(Statistic.ToUIN, uin);
        statistic.setValue(Statistic.CommandId, "feedback.uploadfile");
        statistic.setValue(Statistic.TimeCost, 1);
        statistic.setValue(Statistic.ResultCode_i, ret);
        statistic.setValue(Statistic.Detail, "");
        statistic.setValue(Statistic.RequestSize, 0);
        statistic.setValue(Statistic.ResponseSize, 0);
        statistic.setValue(Statistic.ServerIP, "N/A");
        statistic.setValue(Statistic.Port, "0");
        statistic.setValue(Statistic.Sequence, 0);
        AccessCollector.getInstance().collect(statistic);
        AccessCollector.getInstance().forceDeliver();
        AccessCollector.getInstance().flush();
	}

	public static boolean sendPassiveData(String serverUrl, 
			String backupServerUrl, 
			long uin,
			byte[] logArray, 
			int index , 
			String sFeedbackTitle, 
			String sFeedbackContent, 
			String category,
			long batchid,
			 String attach_info,
			long total_size, 
			long offset)
	{
		// One request per piece: a single LogInfo carries the piece bytes and its offset, beside
		// the file's total size and batchid. uin, offset and total_size are narrowed to int.
		boolean bFlag = false;
		try
		{
			WnsCmdReportLog wnsReq = new WnsCmdReportLog();
			wnsReq.loglist = new ArrayList<LogInfo>();
			LogInfo info = new LogInfo();
			info.time = 0;
			info.uin = (int)uin;
			info.hint1 = 0;
			info.hint2 = 0;
			info.loglevel = 0;

			info.log_detail = "";
			info.log_binary_detail = logArray;
			info.offset = (int)offset;
			wnsReq.loglist.add(info);

			wnsReq.qua = WnsGlobal.getClient().getQUA();
			wnsReq.plat = 2;
			wnsReq.version = (short) WnsGlobal.getClient().getRelease();
			wnsReq.size = wnsReq.loglist.size();

			wnsReq.UID = CacheDataManager.getCacheData(uin, CacheDataManager.DEVICE_ID).getBytes();
			wnsReq.sUID = Convert.bytesToASCIIString(wnsReq.UID);
			
			wnsReq.sFeedbackTitle = sFeedbackTitle;
			wnsReq.sFeedback = sFeedbackContent;
			wnsReq.category = category;
			wnsReq.total_size = (int)total_size;
			wnsReq.attach_info = attach_info;
			wnsReq.batchid = batchid;

			// Any exception while building or sending is logged and leaves false.
			bFlag = WnsUploader.doSend(serverUrl, backupServerUrl, "POST", 
						new LogReportRequest(uin, WupTool.encodeWup(wnsReq), true, false)
					.executeRequest(0, true, null));

		}
		catch (Exception e)
		{
			WnsLogUtils.autoTrace(TraceLevel.WARN, TAG, "", e);
		}
		return bFlag;
	}
	
	public static boolean uploadFile(final long uin, String serverUrl, final File file, String title, String content, String category, String backupServerUrl, long batchid, String attachInfo)
	{
		// Drops any code this pool thread kept from an earlier task.
		sThreadRetCode.remove();
		if (file == null || !file.exists() || file.length() == 0)
		{
			reportFileUpload(uin, HttpRetCode_NO_FILE);
			return false;
		}
		long nTotalSize = file.length();

		boolean bSuccess = false;
		byte[] buffer = new byte[PIECE_SIZE];
		long offset = 0;
		
		if(batchid == 0)
		{
			batchid = System.currentTimeMillis()/1000;
		}
		WnsLogUtils.w(TAG, "uploadFile svr = "+serverUrl+", batchid = "+batchid+", attachinfo = "+attachInfo);

		BufferedInputStream stream = null;
		try
		{
			stream = new BufferedInputStream(new FileInputStream(file));
			// The network type is taken once. If it differs before any later piece, the method
			// returns false and the finally block closes the stream.
			NetworkType last = NetworkDash.getType();
			if (last == null)
				last = NetworkType.NONE;
			int readLength = 0;
			while ((readLength = stream.read(buffer, 0, buffer.length)) != -1)
			{
				if (last != NetworkDash.getType())
				{
					WnsLogUtils.w(TAG, "Network switching, cancel the file send ~_~!, [" + last
							+ "->" + NetworkDash.getType() + "]");
					return false;
				}
				// The last read is usually short, so each piece is copied to an array of its exact
				// length. A 1,200,000-byte file goes out as 524,288 bytes at offset 0, 524,288 at
				// 524,288, and 151,424 at 1,048,576.
				byte[] realLog = new byte[readLength];
				System.arraycopy(buffer, 0, realLog, 0, readLength);
				bSuccess = sendPassiveData(serverUrl, backupServerUrl, uin, realLog, readLength, title, content, category, batchid, attachInfo, nTotalSize, offset);
				// The first failed piece reports this thread's code and ends the loop, so the
				// result is that of the last piece sent.
				if (bSuccess)
				{
					reportFileUpload(uin, HttpRetCode_SUCC);
				}
				else
				{
					reportFileUpload(uin, sThreadRetCode.get());
					break;
				}
				offset += readLength;
			}

		}
		catch (IOException e)
		{
			WnsLogUtils.autoTrace(TraceLevel.WARN, TAG, "", e);
			bSuccess = false;
		}
		finally
		{
			DataUtils.closeDataObject(stream);
		}
		return bSuccess;
	}
	
	public static boolean uploadFileAsync(final long uin, final String serverUrl, final File file, final String title, final String content, final String category, final String backupServerUrl, final UploadCallback callback)
	{
		// Checked on the caller's thread, so a missing or empty file reaches the callback
		// synchronously; otherwise true only means the task was queued.
		if (file == null || !file.exists() || file.length() == 0)
		{
			reportFileUpload(uin, HttpRetCode_NO_FILE);
			if ((callback != null))
			{
				callback.onComplete(false, HttpRetCode_NO_FILE);
			}
			return false;
		}
		WnsThreadPool.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				// The code is read on this same thread right after the upload, so it belongs to
				// it.
				boolean bSuccess = WnsUploader.uploadFile(uin, serverUrl, file, title, content, category,backupServerUrl, 0, "");
				int retCode = sThreadRetCode.get();
				reportFileUpload(uin, (bSuccess ? HttpRetCode_SUCC : retCode));
				if ((callback != null))
				{
					callback.onComplete(bSuccess, bSuccess ? HttpRetCode_SUCC : retCode);
				}
			}
		});

		return true;
	}

	/**
	 * 日志上传
	 */
	public static boolean uploadFileAsync(final long uin, 
			final String serverUrl, 
			final String backupServerUrl, 
			final File file, 
			final long batchId, 
			final String attachInfo)
	{
		// Only null is checked before returning; existence, readability and size are left to
		// prepareUploadFile on the pool thread.
		if (file == null)
		{
			WnsLogUtils.e(TAG, "uploadFileAsync file object is null");
			return false;
		}

		Runnable launch = new Runnable()
		{
			@Override
			public void run()
			{
				File logs = prepareUploadFile(file);
				if (logs == null)
				{
					WnsLogUtils.e(TAG, "prepare upload file fault.");
					return;
				}
				String title = file.getName();
				String content = "";
				// Names come from the original file even when the error text is sent, so app.log
				// goes under category uploadfile_app.log. There is no callback, and failures are
				// only logged.
				String category = "uploadfile_" + file.getName();
				if (!uploadFile(uin, serverUrl, logs, title, content, category, backupServerUrl, batchId, attachInfo))
				{
					WnsLogUtils.e(TAG, "uplaod file fault.");
					return;
				}
			}
		};

		WnsThreadPool.getInstance().execute(launch);
		return true;
	}
	
}
