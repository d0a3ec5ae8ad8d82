/*
 * Maps full WNS command names to short codes and back through one lazily created shared instance.
 * getShortCommand returns the code for a name. getLongCommand accepts either a name, which it
 * returns unchanged, or a code, which it matches case-insensitively to its name. Unknown input
 * comes back as given in both directions. Short commands are fixed off: the setter ignores its
 * argument and the getter always returns false.
 */
package com.tencent.wnsnetsdk.data;

import java.util.HashMap;
import java.util.Map;

public class WnsCmdMap {
	public Map<String, String> WnsCmd;
	public boolean mEnable = false;
	public static WnsCmdMap mWnsCmdMap = null;
	
	public WnsCmdMap()
	{
		WnsCmd = new HashMap<String, String>();
		
		if(WnsCmd != null)
		{
			WnsCmd.put("wns.login", "$A1");
			WnsCmd.put("wns.deviceReport", "$A2");
			WnsCmd.put("wns.logoff", "$A3");
			WnsCmd.put("wns.deviceCut", "$A4");
			WnsCmd.put("wns.heartbeat", "$A5");
			WnsCmd.put("wns.serverlist", "$A7");
			WnsCmd.put("wns.speed4test", "$A8");
			WnsCmd.put("wns.push.register", "$A9");
			WnsCmd.put("wns.pushrsp", "$AA");
			WnsCmd.put("wns.logupload", "$AB");
			WnsCmd.put("wns.logcontrol", "$AC");
			WnsCmd.put("wns.forceReportLog", "$AD");
			WnsCmd.put("wns.getconfig", "$AE");
			
		}
	}
	
	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized WnsCmdMap instance()
	{
		if(mWnsCmdMap == null)
		{
			mWnsCmdMap = new WnsCmdMap();
		}
		
		return mWnsCmdMap;
	}
	
	public void setEnableShortCommand(boolean enable)
	{
	}
	
	public boolean enableShortCommand()
	{
		return false;
	}
	
	public String getShortCommand(String cmd)
	{
		if(WnsCmd == null || cmd == null)
		{
			return cmd;
		}
		
		String value = WnsCmd.get(cmd);
		
		if(value != null)
			return value;
		else
			return cmd;
	}
	
	public String getLongCommand(String cmd)
	{
		if(WnsCmd == null)
		{
			return cmd;
		}
		
		if(WnsCmd.containsKey(cmd))
		{
			return cmd;
		}
		else
		{
			// Linear search over the values. For example, "$a5" matches "$A5" and returns
			// wns.heartbeat.
			for (Map.Entry<String,String> entry : WnsCmd.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				if(value != null && value.equalsIgnoreCase(cmd) == true)
				{
					if(key != null)
					{
						cmd = key;
					}
					
					break;
				}
			}
			
			return cmd;
		}
	}
}
