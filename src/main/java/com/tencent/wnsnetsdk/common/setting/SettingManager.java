/*
 * Provides one process-wide settings store, built lazily by getInstance. Construction creates an
 * empty ParamContent and fills it from SettingDB on a separate thread, waiting at most 500 ms.
 * Later pushes arrive through update, and the query methods read from the same ParamContent. Any
 * text that fails to parse causes the stored copy to be overwritten with an empty string.
 */
package com.tencent.wnsnetsdk.common.setting;

import android.os.SystemClock;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SettingManager
{
    public ParamContent content;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    public static volatile SettingManager instance;

    public SettingManager()
    {
        WnsLogUtils.d("SettingManager", "load setting from DB, START");
        content = new ParamContent();
        loadLocalSetting();
    }

    public static SettingManager getInstance()
    {
        if (instance == null)
        {
            synchronized (SettingManager.class)
            {
                if (instance == null)
                {
                    instance = new SettingManager();
                }
            }
        }

        return instance;
    }

    /**
     * 加载本地保存的下发配置。异步线程加载，最长等待500ms。超时后直接继续执行，可能出现少量请求未读取到下发配置。
     */
    private void loadLocalSetting()
    {
    	final long begin = SystemClock.elapsedRealtime();
    	final CountDownLatch latch = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
	                String data = SettingDB.loadSetting();
	                WnsLogUtils.d("SettingManager", "load setting from DB, finished");
	                // An empty stored copy also fails here, so an empty value is written back
	                // again.
	                if (!content.update(data))
	                {
	                    WnsLogUtils.e("SettingManager", "update fail, just clear db setting");
	                    SettingDB.saveSetting("");
	                }
            	}
            	catch (Exception e)
            	{
				}
            	finally 
            	{
            		// Counted down in finally so the waiting constructor is released even when
            		// loading throws.
            		latch.countDown();
				}
            }
        }, "WNSThread#Setting#Load");

        thread.start();
        try {
			// If the wait times out, construction finishes with content still empty while the
			// thread keeps loading. ParamContent's synchronized update then lands whenever it
			// completes, so early queries fall back to their defaults.
			latch.await(500, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        
        long cost = SystemClock.elapsedRealtime() - begin;
        WnsLogUtils.d("SettingManager", "load setting from DB, cost:" + cost);
    }

    public void clear()
    {
        content.clear();
    }

    public void update(String jsonData)
    {
        if (!content.update(jsonData))
        {
            WnsLogUtils.e("SettingManager", "update fail, just clear db setting");
            SettingDB.saveSetting("");
        }
    }

    public String querySetting(String key)
    {
        return content.queryParam(key);
    }

    /**
     * The settings held, key to value.
     */
    public Map<String, Object> getSettings()
    {
        return content.getData();
    }

    public String getVersion()
    {
        return content.getVersion();
    }

    public String getCreateTime()
    {
        return content.getCreateTime();
    }
}
