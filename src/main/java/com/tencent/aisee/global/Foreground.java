/*
 * Registers itself once on the Application and then tracks the activity lifecycle. A counter of
 * started activities tells whether the app is visible, and a weak reference keeps the activity
 * last resumed. get() returns null until init has run.
 */
package com.tencent.aisee.global;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Counts started activities of the application, so the SDK knows whether the app is in front.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    private int started;
    /**
     * The reference is weak, so a finished activity can still be collected. It is not cleared on
     * pause, so it may name a paused activity.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static synchronized Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    /** The activity last resumed, or null. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override public void onActivityStarted(Activity activity) { started++; }
    /**
     * The guard keeps the count from going negative if a stop arrives for an activity started
     * before registration.
     */
    @Override public void onActivityStopped(Activity activity) { if (started > 0) started--; }
    @Override public void onActivityResumed(Activity activity) { current = new WeakReference<>(activity); }
    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
