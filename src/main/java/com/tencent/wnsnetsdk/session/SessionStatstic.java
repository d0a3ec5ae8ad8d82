/*
 * Collects connection-opening statistics for sessions and reports them as records through
 * AccessCollector, each carrying a command id, server address, time cost, result code and a text
 * detail. A round begins with startOpenSessionStatistic, which clears the counters and schedules
 * handler message 11 to fire after CHECK_OPEN_SESSION_TIMEOUT. Each attempt then appends a
 * numbered line to mOpenSessionDetail through the success or failure update method. The round ends
 * in one of the stopOpenSessionStatisic overloads or in openSessionTimeoutStatisic, each of which
 * reports the round and removes message 11. The remaining methods report single events and share
 * only the AccessCollector, and the fields are public instance state with no locking.
 */
package com.tencent.wnsnetsdk.session;

import android.os.Handler;
import android.os.SystemClock;

import com.tencent.wnsnetsdk.access.AccessCollector;
import com.tencent.wnsnetsdk.access.Statistic;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.WifiDash;
import com.tencent.wnsnetsdk.config.IpInfoManager;
import com.tencent.wnsnetsdk.log.WnsLogUtils;
import com.tencent.wnsnetsdk.network.DomainManager;
import com.tencent.wnsnetsdk.service.WnsGlobal;
import com.tencent.wnsnetsdk.speedtest.ThirdPartySpeedTest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SessionStatstic 
{	
	public static final String TAG = "SessionStatstic";
	/**
	 * Shared instance, created on the first Instance() call; the public constructor can still make
	 * separate instances that have their own counters.
	 */
	public static SessionStatstic sSessionStatstic = null;
	public SessionStatstic()
	{
		nRetryTimes = 0;
		mOpenSessionTime = 0L;

		mOpenSessionDetail = null;
		mFirstOpenSessionSucTimecost = 0L;
		mFirstDnsTImecost = 0L;
	}
	
	/**
	 * Synchronized so that two threads making the first call cannot both create an instance; every
	 * later call returns the same object.
	 */
	public synchronized static SessionStatstic Instance()
	{
		if(sSessionStatstic == null)
			sSessionStatstic = new SessionStatstic();
		return sSessionStatstic;
	}										

	// 30s
	public static final int CHECK_OPEN_SESSION_TIMEOUT = 30 *1000;
	/**
	 * Upper bound on the characters kept in mOpenSessionDetail; appendOpenSessionDetail drops
	 * older text from the front to stay within it.
	 */
	public static final int MAX_DETAIL_LEN = 4096;
	
	/**
	 * Time cost of the first successful attempt in a round, with 0 meaning none has been recorded
	 * yet; the three-argument stop overload reports this value.
	 */
	public long mFirstOpenSessionSucTimecost = 0L;
	/**
	 * DNS wait time of the first matching attempt in a round, with 0 meaning unset; both stop
	 * overloads put it at the front of the detail.
	 */
	public long mFirstDnsTImecost = 0L;	
		
	/**
	 * Picks the result code for a failed round from the CDN probe result and the run state. Probe
	 * 0 gives 559/560/561 for foreground/background/power saving. Probe 2 gives 567–569 on Wi‑Fi
	 * or Ethernet and 564–566 otherwise. Any other probe value gives 564–566. For example, probe 1
	 * in Background gives 565. A state outside those three returns errCode unchanged.
	 */
	private int judgeErrorCodeByDownload(int errCode,WnsGlobal.RuntimeState foreground,int nDownLoadCDNResult)
	{
		int judgeErrCode = errCode;
		
		
		switch (nDownLoadCDNResult) {
        case 0: // 可以拉到
        	if ( foreground == WnsGlobal.RuntimeState.Foreground) {
        		judgeErrCode = 559;
        	} else if (foreground == WnsGlobal.RuntimeState.Background) {
        		judgeErrCode = 560;
        	} else if (foreground == WnsGlobal.RuntimeState.PowerSaving) {
        		judgeErrCode = 561;
        	}
            break;
        case 2:
        	if (NetworkDash.isWifi() || NetworkDash.isEthernet()) {
        		if ( foreground == WnsGlobal.RuntimeState.Foreground) {
            		judgeErrCode = 567;
            	} else if (foreground == WnsGlobal.RuntimeState.Background) {
            		judgeErrCode = 568;
            	} else if (foreground == WnsGlobal.RuntimeState.PowerSaving) {
            		judgeErrCode = 569;
            	}
        	} else {
        		if ( foreground == WnsGlobal.RuntimeState.Foreground) {
            		judgeErrCode = 564;
            	} else if (foreground == WnsGlobal.RuntimeState.Background) {
            		judgeErrCode = 565;
            	} else if (foreground == WnsGlobal.RuntimeState.PowerSaving) {
            		judgeErrCode = 566;
            	}
        	}
            break;
        default:
        	if ( foreground == WnsGlobal.RuntimeState.Foreground) {
        		judgeErrCode = 564;
        	} else if (foreground == WnsGlobal.RuntimeState.Background) {
        		judgeErrCode = 565;
        	} else if (foreground == WnsGlobal.RuntimeState.PowerSaving) {
        		judgeErrCode = 566;
        	}
            break;

    }
		
		return judgeErrCode;
	}	

	/**
	 * Maps the server type of a successful connection to a result code, for example type 3 gives
	 * 543 and type 8 gives 572; a null profile or any unlisted type gives 0.
	 */
	private int judgeErrorCodeBySucc(ServerProfile addr) 
	{
		int errCode = 0;
		if (null != addr) 
		{
			switch (addr.getServerType()) {
				case 1: 
					errCode = 541;
					break;
					
				case 2:
					errCode = 542;
					break;
					
				case 3:
					errCode = 543;
					break;
					
				case 4:
					errCode = 544;
					break;
					
				case 5:
					errCode = 545;
					break;
					
				case 6:
					errCode = 546;
					break;
				case 8:
					errCode = 572;
					break;
					
				default:
					break;
			}
		}
		
		return errCode;
	}
	
	// 按失败原因下标取值
	public static final String[] mReasonMsgList = {"connect fail","handshake fail","wrong package"};
	/**
	 * Number of attempts recorded in this round, used to label the detail lines "No.n"; cleared by
	 * startOpenSessionStatistic.
	 */
	public int nRetryTimes = 0;
	/**
	 * Wall-clock time the round started; the full stop overload and the timeout report subtract it
	 * from the current time.
	 */
	public long mOpenSessionTime = 0;
	public String mOpenSessionDetail = null;
	
	/**
	 * Keeps only the newest MAX_DETAIL_LEN characters. For example, 4000 stored characters plus a
	 * 200-character message make 4200, and substring(200) keeps the last 4096. A message longer
	 * than 4096 by itself replaces everything with its own last 4096 characters. A null message
	 * only ensures the field is non-null.
	 */
	private void appendOpenSessionDetail(String msg)
	{
		if(mOpenSessionDetail == null)
		{
			// Starting from an empty string keeps the later += from writing the text "null" into
			// the detail.
			mOpenSessionDetail = new String("");		
		}
		
		if(msg == null)
			return;
			
		int len = msg.length();
		if(len > MAX_DETAIL_LEN)
		{
			mOpenSessionDetail = msg.substring(len-MAX_DETAIL_LEN);
		}
		else
		{
			mOpenSessionDetail += msg;
			len = mOpenSessionDetail.length();
			if(len > MAX_DETAIL_LEN)
				mOpenSessionDetail = mOpenSessionDetail.substring(len-MAX_DETAIL_LEN);
		}
	}
	

	
	/**
	 * @brief 记录耗时
	 * @param  info 建链成功后需要记录的结果
	 */
	public void updateOpenSessionStatstic(Session info) 
	{
		if (null == info) {
			return;
		}
		// Counted before the detail line is built, so the first attempt of a round is labelled
		// "No.1".
		nRetryTimes++;
		
		long timecost = info.getOpenSessionTimecost();
		// 获取首次建链耗时
		if(mFirstOpenSessionSucTimecost == 0)
		{
			mFirstOpenSessionSucTimecost = timecost;
		}
		
		ServerProfile addr = info.getServerProfile();	
		// Takes the DNS wait time only once per round, and only from an attempt whose server IP
		// equals IpInfoManager.DEFAULT_DNS.
		if(addr!=null && IpInfoManager.DEFAULT_DNS.equals(addr.getServerIP()) 
		&& mFirstDnsTImecost == 0)
		{
			mFirstDnsTImecost  = info.getDnsWaitTime();
		}
		appendOpenSessionDetail("No." + nRetryTimes + ":" + addr
		+ ",APN = " + NetworkDash.getApnNameOrWifiOrEthernet()
		+ "; timecost:" + timecost + "ms;succ = 1;Network available = "
		+ NetworkDash.isAvailable() +"|\n");

	}
	
	/**
	 * Records a failed attempt. The reason value is the index into mReasonMsgList, so values above
	 * 2 are ignored. Unlike the success variant, it takes the DNS wait time from an attempt whose
	 * server type is 4.
	 */
	public void updateOpenSessionStatistic(Session info, int reason) 
	{
		if ((null == info) || (reason > 2))
			return;
		
		ServerProfile addr = info.getServerProfile();	
		long timecost = info.getOpenSessionTimecost();
		if(addr!=null && addr.getServerType() == 4
		&& mFirstDnsTImecost == 0)
		{
			mFirstDnsTImecost  = info.getDnsWaitTime();
		}
		nRetryTimes++;
		appendOpenSessionDetail("No." + nRetryTimes + ":" + addr + ",apn = "
						+ NetworkDash.getApnNameOrWifiOrEthernet() 
						+ ";timecost:" + timecost
						+ "ms;succ = 0,msg = "
						+ mReasonMsgList[reason] + ";Network available = "
						+ NetworkDash.isAvailable() + "|\n");

	}
	
	/**
	 * Begins a round, and handler must be non-null. Removing pending message 11 before sending it
	 * means that a repeated start leaves only one timeout message pending, measured from the
	 * latest call.
	 */
	public void startOpenSessionStatistic(Handler handler)
	{
		nRetryTimes = 0;
		mOpenSessionTime = System.currentTimeMillis();
		
		mOpenSessionDetail = new String("");
		
		mFirstOpenSessionSucTimecost = 0;
		mFirstDnsTImecost = 0;
		handler.removeMessages(11);
		handler.sendEmptyMessageDelayed(11, CHECK_OPEN_SESSION_TIMEOUT);
	}
	/**
	 * Ends a round with a result code. iLastRetCode 0 counts as success, and any other value
	 * counts as failure and triggers a CDN probe. The time cost is wall-clock time since
	 * startOpenSessionStatistic.
	 */
	public void stopOpenSessionStatisic(ServerProfile serverprofile,
										int iLastRetCode, 
										long lSequenceNo, Handler handler,
										WnsGlobal.RuntimeState foreground,ISessionManagerListener listener)	
	{				
		
		if(mOpenSessionDetail == null)
		{
			mOpenSessionDetail = new String("");
		}
		
		
		long mOpenSessionTimecost = System.currentTimeMillis() - mOpenSessionTime;
		
		String serverip = new String("");

		int serverport = 0;

		int errCode = 0;
		if (null != serverprofile)
		{
			serverip = serverprofile.getServerIP();
			serverport = serverprofile.getServerPort();

		}

		String strLogMsg;
		String strNetLogMsg="";
		
		strNetLogMsg = "dnstime:" + mFirstDnsTImecost + "ms";

		if (NetworkDash.isMobile())
		{
			strNetLogMsg += "|signalStrength = " + NetworkDash.getCellLevel();
		}
		else if (NetworkDash.isWifi()) 
		{
			strNetLogMsg += "|wifi = " + WifiDash.getWifiInfo();
		}
		else if (NetworkDash.isEthernet()) 
		{
			strNetLogMsg += "|ethernet";
		}
		
		// 上报使用进入时的建链详情
		String openSessionDetail = mOpenSessionDetail;
		// Stays 1 when the probe is skipped or throws, and judgeErrorCodeByDownload sends 1 to its
		// default branch.
		int nDownLoadCDNResult = 1; //拉cdn的图片是否可以成功, 默认失败
		boolean booOpenSessionSucc = false;
		if (iLastRetCode == 0) 
		{
			booOpenSessionSucc = true;
			errCode = judgeErrorCodeBySucc(serverprofile);
			strNetLogMsg += "|cdn_test=" + 1 + ";";
			
			// This line goes into the field after openSessionDetail was copied, so the report sent
			// here does not contain it; it appears only in later reports built from the field.
			appendOpenSessionDetail("No." + (nRetryTimes+1)+ ":" 
			+ serverprofile + ",APN = " + NetworkDash.getApnNameOrWifiOrEthernet() 
			+ "; timecost:" + mOpenSessionTimecost + "ms;succ = 1;Network available = "
			+ NetworkDash.isAvailable() +"|");
		}	
		else
		{
			booOpenSessionSucc = false;
			// The failure note is added only to the local copy and never to the stored detail.
			openSessionDetail += "Open Session failed!";

			try{
				// If the probe throws IOException, it is logged, and the code continues with the
				// default result of 1.
				nDownLoadCDNResult = SessionConst.canDownloadPic();
			}catch(IOException e){
				WnsLogUtils.e(TAG,"Unable to retrieve cdn pic",e);
			}
			WnsLogUtils.e(TAG,"retrieve cdn pic result is " + nDownLoadCDNResult);
			
			if(NetworkDash.isAvailable())
			{
				errCode = judgeErrorCodeByDownload(iLastRetCode,foreground,nDownLoadCDNResult);
	            if(nDownLoadCDNResult == 0)
					strNetLogMsg += "|cdn_test=" + 1 + ";";
				else
					strNetLogMsg += "|cdn_test=" + 0 + ";";
			}
			else{
				// With no network available the code is 570 whatever the probe returned, and
				// cdn_test is still written as 1.
				errCode = 570;
				strNetLogMsg +="|cdn_test=" + 1 + ";";
			}	
		}		
		
		strLogMsg = strNetLogMsg + openSessionDetail;
		// This "wns.internal.opensession" record is sent on every call, success or failure.
		Statistic statistic = AccessCollector.getInstance().create();
		statistic.setValue(Statistic.CommandId,"wns.internal.opensession");
		statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverip));
		statistic.setValue(Statistic.Port,serverport);
		statistic.setValue(Statistic.ToUIN,lSequenceNo);
		statistic.setValue(Statistic.TimeCost,mOpenSessionTimecost);
		statistic.setValue(Statistic.ResultCode_i,errCode);
		statistic.setValue(Statistic.Detail,strLogMsg);
		AccessCollector.getInstance().collect(statistic);
		
		//如果建链成功并且耗时没超过设置的超时时长, 记录建链耗时, 缩短上报时间
		if(mOpenSessionTimecost < CHECK_OPEN_SESSION_TIMEOUT
			&& booOpenSessionSucc)
		{
			// Only on success within CHECK_OPEN_SESSION_TIMEOUT is message 11 cancelled and the
			// extra ".time" record sent. Otherwise the scheduled timeout path still runs.
			handler.removeMessages(11);

			statistic = AccessCollector.getInstance().create();
			statistic.setValue(Statistic.CommandId,"wns.internal.opensession.time");
			statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverip));
			statistic.setValue(Statistic.Port,serverport);
			statistic.setValue(Statistic.ToUIN,lSequenceNo);
			statistic.setValue(Statistic.TimeCost,mOpenSessionTimecost);
			statistic.setValue(Statistic.ResultCode_i,errCode);
			statistic.setValue(Statistic.Detail,strLogMsg);
			AccessCollector.getInstance().collect(statistic);

		}
			
		WnsLogUtils.w(TAG,strLogMsg + ";total time cost = " + mOpenSessionTimecost + "ms");
	}

	/**
	 * Ends a round using the stored first-success time cost instead of wall-clock time, always
	 * writes cdn_test=1 and reports the stored detail unchanged. If no success was recorded, the
	 * time cost is 0, which is below the limit, so the ".time" record is still sent and message 11
	 * cancelled.
	 */
	public void stopOpenSessionStatisic(ServerProfile serverprofile, 
			long lSequenceNo, Handler handler)	
	{		
		if(mOpenSessionDetail == null)
		{
			mOpenSessionDetail = new String("");
		}
		
		long timeCost = mFirstOpenSessionSucTimecost;
		
		String serverip = new String("");

		int serverport = 0;

		int errCode = 0;
		if (null != serverprofile)
		{
			serverip = serverprofile.getServerIP();
			serverport = serverprofile.getServerPort();

		}
	       
		String strLogMsg;
		String strNetLogMsg = "dnstime:" + mFirstDnsTImecost + "ms";

		if (NetworkDash.isMobile())
		{
			strNetLogMsg += "|signalStrength = " + NetworkDash.getCellLevel();
		}
		else if (NetworkDash.isWifi()) 
		{
			strNetLogMsg += "|wifi = " + WifiDash.getWifiInfo();
		}
		else if(NetworkDash.isEthernet())
		{
			strNetLogMsg += "|ethernet";
		}				
		
		strNetLogMsg += "|cdn_test=" + 1 + ";";
		strLogMsg = strNetLogMsg + mOpenSessionDetail;
				
		// Maps server type to a result code the same way as judgeErrorCodeBySucc for types 1–6;
		// any other type, or a null profile, leaves 0.
		if (null != serverprofile)
		{
			switch (serverprofile.getServerType()) {
			case 1:
				errCode = 541;
				break;
				
			case 2:
				errCode = 542;
				break;
				
			case 3:
				errCode = 543;
				break;
				
			case 4:
				errCode = 544;
				break;
				
			case 5:
				errCode = 545;
				break;
				
			case 6:
				errCode = 546;
				break;
			}
		}
		
		Statistic statistic = AccessCollector.getInstance().create();
		statistic.setValue(Statistic.CommandId,"wns.internal.opensession");
		statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverip));
		statistic.setValue(Statistic.Port,serverport);
		statistic.setValue(Statistic.ToUIN,lSequenceNo);
		statistic.setValue(Statistic.TimeCost,timeCost);
		statistic.setValue(Statistic.ResultCode_i,errCode);
		statistic.setValue(Statistic.Detail,strLogMsg);
		AccessCollector.getInstance().collect(statistic);

		//如果建链成功并且耗时没超过设置的超时时长, 记录建链耗时, 缩短上报时间
		if(timeCost < CHECK_OPEN_SESSION_TIMEOUT)
		{
			handler.removeMessages(11);

			statistic = AccessCollector.getInstance().create();
			statistic.setValue(Statistic.CommandId,"wns.internal.opensession.time");
			statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverip));
			statistic.setValue(Statistic.Port,serverport);
			statistic.setValue(Statistic.ToUIN,lSequenceNo);
			statistic.setValue(Statistic.TimeCost,timeCost);
			statistic.setValue(Statistic.ResultCode_i,errCode);
			statistic.setValue(Statistic.Detail,strLogMsg);
			AccessCollector.getInstance().collect(statistic);
		}
			
		WnsLogUtils.w(TAG,strLogMsg);
	}	
	
	/**
	 * @brief 记录建链超过30s的耗时	
	 */
	public void openSessionTimeoutStatisic(Handler handler, List<Session> Sessions)
	{
		// Reports a round that ran past the limit with result code -1. It takes the server from
		// the first session in the list, if there is one, and sets no sequence number.
		long timeCost = System.currentTimeMillis() - mOpenSessionTime;
		   
		handler.removeMessages(11);

		Statistic statistic = AccessCollector.getInstance().create();
		statistic.setValue(Statistic.CommandId,"wns.internal.opensession.time");

		String serverIP = new String("");
		int serverProt = 0;

		if (null!=Sessions && Sessions.size()>0)
		{
			ServerProfile serverProfile;
			Session session = Sessions.get(0);
			serverProfile = session.getServerProfile();
			if (null != serverProfile)
			{
				serverIP = serverProfile.getServerIP();
				serverProt = serverProfile.getServerPort();
			}
		}
		statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverIP));
		statistic.setValue(Statistic.Port,serverProt);
		statistic.setValue(Statistic.TimeCost,timeCost);
		statistic.setValue(Statistic.ResultCode_i,-1);
		statistic.setValue(Statistic.Detail,mOpenSessionDetail);
		AccessCollector.getInstance().collect(statistic);
				
		WnsLogUtils.w(TAG,"open Session timecost(" + timeCost + "ms) is more than " + CHECK_OPEN_SESSION_TIMEOUT + "ms,"+ mOpenSessionDetail);
	}

	public void crossoprStatistic(ServerProfile oldServerProfile, ServerProfile newServerProfile, long seqNo)
	{
		// Both profiles are needed because the detail names both; the address fields come from the
		// old server.
		if(oldServerProfile == null || newServerProfile == null)
			return;
		String lLogMsg = "old server is " + oldServerProfile +",new server is"+newServerProfile;
		
		Statistic statistic = AccessCollector.getInstance().create();
		statistic.setValue(Statistic.CommandId,"wns.internal.crossopr");
		statistic.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(oldServerProfile.getServerIP()));
		statistic.setValue(Statistic.Port,oldServerProfile.getServerPort());
		statistic.setValue(Statistic.ToUIN,seqNo);
		statistic.setValue(Statistic.ResultCode_i,0);
		statistic.setValue(Statistic.Detail,lLogMsg);
		AccessCollector.getInstance().collect(statistic);
		// Asks the collector to deliver and flush straight away instead of waiting to batch this
		// record with others.
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}
	
	/**
	 * sendTime must be a SystemClock.elapsedRealtime() value, because it is subtracted from that
	 * clock. Codes 551–553 get their own text; any other code is still reported as given, with the
	 * text "wrong error code".
	 */
	public void exitPowerSavingStatistic(int retCode, Session mInnerSession, long seqNo, long sendTime)
	{
		String serverip = new String("");
		int serverport = 0;
		if (null!=mInnerSession)
		{
			ServerProfile profile = mInnerSession.getServerProfile();
			if (null != profile)
			{
				serverip = profile.getServerIP();
				serverport = profile.getServerPort();
			}
		}
		// Uses elapsedRealtime rather than wall-clock time, so changes to the system clock do not
		// affect the duration.
		long timeCost = SystemClock.elapsedRealtime() - sendTime;

		String lLogMsg = "";
		switch(retCode) {
		case 551:
			lLogMsg = "old session is available";
			break;
			
		case 552:
			lLogMsg = "new session is available";
			break;
			
		case 553:
			lLogMsg = "old session is unavailable";
			break;
			
		default:
			lLogMsg = "wrong error code";
			break;
		}
		Statistic statistic1 = AccessCollector.getInstance().create();
		statistic1.setValue(Statistic.CommandId,"wns.internal.exitpowersaving");
		statistic1.setValue(Statistic.ServerIP,DomainManager.Instance().queryDomainIP(serverip));
		statistic1.setValue(Statistic.Port,serverport);
		statistic1.setValue(Statistic.ToUIN,seqNo);
		statistic1.setValue(Statistic.TimeCost,timeCost);
		statistic1.setValue(Statistic.ResultCode_i,retCode);
		statistic1.setValue(Statistic.Detail,lLogMsg);
		AccessCollector.getInstance().collect(statistic1);

		WnsLogUtils.w(TAG,"exitPowerSavingStatistic:" + lLogMsg 
				+ ",timeCost = " + timeCost + "ms");
	}
	
	// 用于第三方测速的统计
	public void ThridPartySpeedStatisic(ArrayList<ThirdPartySpeedTest.SpeedTestResult> results)
	{
		// Delivering before the loop sends any earlier records first. Delivering and flushing
		// after it sends these results at once. results must be non-null.
		AccessCollector.getInstance().forceDeliver();
		for(ThirdPartySpeedTest.SpeedTestResult result : results) {
			Statistic statistic = AccessCollector.getInstance().create();
			statistic.setValue(Statistic.AppId,1000315);//1000315表示对第三方测速结果进行上报。
			statistic.setValue(Statistic.CommandId,result.getCmd());
			statistic.setValue(Statistic.TimeCost,result.getTimeCost());
			statistic.setValue(Statistic.ResultCode_i,result.getResult());
			statistic.setValue(Statistic.Detail,result.getUrl());
			AccessCollector.getInstance().collect(statistic);
		}
		AccessCollector.getInstance().forceDeliver();
		AccessCollector.getInstance().flush();
	}
}
