/*
 * Keeps one instance per class in a static map shared by all callers. Both methods are
 * synchronized, so lookup, construction and the onCreate call all happen under one lock. init must
 * run before the first get of a Component, or that Component's onCreate receives a null context.
 */
package app.core.component;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance per class, made on first use with its no-argument constructor. A Component gets
 * onCreate(application context) when made.
 */
public final class ComponentRegistry {

    private static final Map<Class<?>, Object> instances = new HashMap<>();
    private static Context appContext;

    private ComponentRegistry() {
    }

    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<? extends T> clz) {
        Object instance = instances.get(clz);
        if (instance == null) {
            try {
                instance = clz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + clz.getName(), e);
            }
            // Stored before onCreate, so a get of the same class from inside onCreate returns this
            // instance instead of making a second one.
            instances.put(clz, instance);
            if (instance instanceof Component) {
                ((Component) instance).onCreate(appContext);
            }
        }
        return (T) instance;
    }
}
