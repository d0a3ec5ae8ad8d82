/*
 * Base push service whose subclasses supply the IPushClient callbacks. Binding is refused because
 * onBind returns null. Each start command hands its intent to PushUtil for asynchronous
 * processing, then returns the platform Service default, and onRebornTime does nothing unless
 * overridden.
 */
package com.tencent.wnsnetsdk.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class AbstractPushService extends Service implements IPushClient {

    public static final String TAG = "AbstractPushService";

    public static final int DEFAULT_FOREGROUND_NOTIFICATION_ID = 999999;

    @Override
    public IBinder onBind(Intent data) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushUtil.asyncProcessPushIntent(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebornTime() {
    }
}
