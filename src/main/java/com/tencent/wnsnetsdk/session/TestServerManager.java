/*
 * Provides servers from a fixed configuration in place of discovered ones. The constructor accepts
 * either a plain "host:port" string used for every network, or a JSON object with wifi,
 * mobile.cmcc/unicom/telecom, default and an optional try_port flag. isSupport and reset choose
 * the entry for the current network: the Wi‑Fi entry on Wi‑Fi, otherwise the entry for the
 * carrier. reset also reloads the port list, and getNext then returns one profile per remaining
 * port until the list runs out. It never asks for a timed reset and save keeps nothing.
 */
package com.tencent.wnsnetsdk.session;

import android.text.TextUtils;

import com.tencent.wnsnetsdk.base.data.Convert;
import com.tencent.wnsnetsdk.base.os.info.NetworkDash;
import com.tencent.wnsnetsdk.base.os.info.ServiceProvider;
import com.tencent.wnsnetsdk.common.setting.SettingQuerier;
import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class TestServerManager extends com.tencent.wnsnetsdk.session.IServerManager
{
	public static final String TAG = "TestServerManager";
	
	public String mWifiServer;
	public String mCmccServer;
	public String mUnicomServer;
	public String mTelecomServer;
	public String mDefServer;
	/**
	 * Set only from JSON, defaulting to true when try_port is absent; a plain-string configuration
	 * leaves it false, so getNext returns null.
	 */
	public boolean tryPort;
	
	public String mServerIP;
	public int mServerPort;
	
	public int[] mPort;
	/**
	 * Next index into mPort for getNext; initPort, run by reset, sets it back to 0.
	 */
	public int portIndex;
	
	public TestServerManager(String servers) 
	{
		
		mPort =  null;
		portIndex = 0;	
		
		// A null or non-JSON value is copied to every network, so all networks use the same
		// server.
		if(servers == null || !servers.startsWith("{"))
		{
			mWifiServer = servers;
			mCmccServer = servers;
			mUnicomServer = servers;
			mTelecomServer = servers;
			mDefServer = servers;
			return;
		}
		
		// A missing key throws JSONException, which nulls every server so isSupport returns false;
		// any other exception only logs and leaves the fields as they were.
		try
		{
			JSONObject serversJSONObject = new JSONObject(servers);
			
			String wifi = serversJSONObject.getString("wifi");
			
			JSONObject mobileJSONObject = serversJSONObject .getJSONObject("mobile");
			
			String cmcc = mobileJSONObject.getString("cmcc");
			String unicom = mobileJSONObject.getString("unicom");
			String telecom = mobileJSONObject.getString("telecom");
			
			String def = serversJSONObject.getString("default");
		
			mWifiServer = wifi;
			mCmccServer = cmcc;
			mUnicomServer = unicom;
			mTelecomServer = telecom;
			mDefServer = def;
			
			if(serversJSONObject.has("try_port"))
				tryPort = serversJSONObject.getBoolean("try_port");
			else
				tryPort = true;
		} catch (JSONException e) {
			mWifiServer = null;
			mCmccServer = null;
			mUnicomServer = null;
			mTelecomServer = null;
			mDefServer = null;
	        WnsLogUtils.e(TAG,"Debug IP Format Error : ",e);
	    } catch (Exception e) {
	        WnsLogUtils.e(TAG,"Debug IP Format Error : ",e);
	    }
	}
		
	/**
	 * Reads the "AccPort" setting, for example "80,443,8080,14000". If any entry fails to parse,
	 * such as "80,abc", correctPort becomes false and the whole list falls back to the four
	 * defaults.
	 */
	private void initPort()
	{
		portIndex = 0;
		
		String portString = SettingQuerier.queryString("AccPort", "80,443,8080,14000");
		
		
		boolean correctPort = true;
		
		if(!TextUtils.isEmpty(portString))
		{
	        String[] ports = null;
	        try
	        {
	            ports = portString.split(",");
	        }
	        catch (PatternSyntaxException pse)
	        {
	        	correctPort = false;
	        }
        
	        if(ports != null)
	        {
	        	mPort = new int[ports.length];
	        	try
	        	{
	        		int i = 0;
	        		for(String portStr : ports)
	        		{
	        			mPort[i++] = Integer.parseInt(portStr);
	        		}
	        	}
	        	catch (NumberFormatException nfe)
	            {
	        		 correctPort = false;
	            }
	        }
		}
		
		if(mPort == null || mPort.length <= 0 || !correctPort)
		{
			mPort = new int[4];
			mPort[0] = 80;
			mPort[1] = 443;
			mPort[2] = 8080;
			mPort[3] = 14000;
		}
	}
	
	@Override
	public boolean isSupport()
	{
		// Returns true only if the server chosen for the current network is non-empty.
		String server = null;
		if(NetworkDash.isWifi())
		{
			server = mWifiServer;
		}
		else
		{
			ServiceProvider serviceProvider = NetworkDash.getProvider();
			
			
			switch (serviceProvider) {
				case CHINA_MOBILE:
				{
					server = mCmccServer;
				}
				break;
				
				case CHINA_UNICOM:
				{
					server = mUnicomServer;
				}
				break;
				
				case CHINA_TELECOM:
				{
					server = mTelecomServer;
				}
				break;
	
				default: {					
					server = mDefServer;					
				}
				break;
			}
		}

		return !(TextUtils.isEmpty(server));		
	}
	
	@Override
	public ServerProfile[] reset(boolean isLongConn, boolean isWifiOnly)
	{
		initPort();
		
		String server = null;
		if(NetworkDash.isWifi())
		{
			server = mWifiServer;
		}
		else
		{
			ServiceProvider serviceProvider = NetworkDash.getProvider();
			
			
			switch (serviceProvider) {
				case CHINA_MOBILE:
				{
					server = mCmccServer;
				}
				break;
				
				case CHINA_UNICOM:
				{
					server = mUnicomServer;
				}
				break;
				
				case CHINA_TELECOM:
				{
					server = mTelecomServer;
				}
				break;
	
				default: {					
					server = mDefServer;					
				}
				break;
			}
		}
		
		if (server == null) {
			return  null;
		}		
		try {
			int pos = server.lastIndexOf(':');
			if ( pos >=0 && pos < server.length() -1){
				mServerIP = server.substring(0,pos);
				mServerPort = Convert.strToInt(server.substring(pos+1),0);
			} else {
				WnsLogUtils.w(TAG,"Server Format Error, Change to Null Server");
				mServerIP = null;
				mServerPort = 0;			
			}
		} catch (PatternSyntaxException e) {
			WnsLogUtils.w(TAG,"reset NullPointerException",e);
			
			return null;
		}
		
		ServerProfile ret[] = new ServerProfile[1];		
		ret[0] = new ServerProfile(mServerIP,mServerPort,1,7);
		WnsLogUtils.i(TAG,"reset " +  ret[0] );
		return ret;
	}
	
	// No Timer Check	
	@Override
	public boolean isNeedReset()
	{
		return false;
	}
	
	@Override
	// No NetType Check
	public ServerProfile[] getNext(ServerProfile serverProfile, int errCode)
	{
		WnsLogUtils.i(TAG,"getNext");
		// Returns null when port trying is off, so the caller gets no further candidates.
		if(serverProfile == null||!tryPort)
			return null;
		
		if(portIndex >= mPort.length)
			return null;
		
		ServerProfile ret[] = new ServerProfile[1];
		// Keeps the IP, protocol and type of the failed profile and swaps in the next port from
		// the list; after the last port, later calls return null until reset.
		ret[0] = new ServerProfile(serverProfile.getServerIP(), mPort[portIndex++], serverProfile.getProtocol(), serverProfile.getServerType());
		return ret;
	}
		
	@Override
	//No Save
	public boolean save(ServerProfile serverProfile)
	{
		WnsLogUtils.i(TAG,"save");
		return true;
	}		
}
