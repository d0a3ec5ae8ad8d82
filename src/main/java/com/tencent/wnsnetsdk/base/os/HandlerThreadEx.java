package com.tencent.wnsnetsdk.base.os;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;

/**
 * A started HandlerThread with a Handler (running the given callback) and a Messenger on it.
 */
public class HandlerThreadEx {

    public static volatile HandlerThreadEx backgroundThread;

    public final HandlerThread thread;
    public final Handler handler;
    public volatile Messenger messenger;

    /**
     * @param daemon   whether the thread may be left running when the process ends
     * @param priority an android.os.Process thread priority (0 default, 10 background)
     */
    public HandlerThreadEx(String name, boolean daemon, int priority, Handler.Callback callback) {
        thread = new HandlerThread(name, priority);
        thread.setDaemon(daemon);
        thread.start();
        handler = new Handler(thread.getLooper(), callback);
    }

    public static Handler getBackgroundHandler() {
        if (backgroundThread == null) {
            synchronized (HandlerThreadEx.class) {
                if (backgroundThread == null) {
                    backgroundThread = new HandlerThreadEx("Wns.Background", true, 10, null);
                }
            }
        }
        return backgroundThread.getHandler();
    }

    public Handler getHandler() {
        return handler;
    }

    public HandlerThread getThread() {
        return thread;
    }

    /**
     * A Messenger whose messages land on this thread's Handler.
     */
    public Messenger getMessenger() {
        if (messenger == null) {
            messenger = new Messenger(handler);
        }
        return messenger;
    }

    /**
     * Drops what is queued and ends the thread.
     */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        thread.quit();
    }
}
