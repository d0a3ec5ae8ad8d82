package com.tencent.wnsnetsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wnsnetsdk.log.WnsLogUtils;

/**
 * The network service the client binds to by name. It runs in the app's process (the manifest
 * declares no own process for it) and hands out WnsBinder.
 */
public class WnsMain extends Service {

    public static final String TAG = "WnsMain";

    @Override
    public void onCreate() {
        super.onCreate();
        WnsLogUtils.i(TAG, "service created");
        WnsAlarm.start(false);
    }

    /**
     * Records why the service was started and answers what the client asked for in
     * "onStartCommandReturn".
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_STICKY;
        }
        WnsBinder.Instance.setStartSource(intent.getIntExtra("start_source", 0));
        return intent.getIntExtra("onStartCommandReturn", START_STICKY);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return WnsBinder.Instance;
    }

    @Override
    public void onDestroy() {
        WnsAlarm.stop();
        super.onDestroy();
    }
}
