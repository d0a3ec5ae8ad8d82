// Stand-in for the Flutter engine's FlutterApplication (the engine is a host program): keeps the
// activity that FlutterActivity reports as current.
package io.flutter.app;

import android.app.Activity;
import android.app.Application;

public class FlutterApplication extends Application {
    private Activity currentActivity;

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
