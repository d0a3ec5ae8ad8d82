package com.tordarel.oversea;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** `mvn -q test-compile exec:java`: the app under Robolectric, driven from standard input. */
public final class LaunchMain {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The app binds its networking service in onCreate, before the harness can name it.
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
