package com.tencent.wnsnetsdk.base.util;

/**
 * A lazily created instance: create() runs once, on the first get().
 */
public abstract class Singleton<T> {

    public volatile T instance;

    public abstract T create();

    public final T get() {
        T t = instance;
        if (t == null) {
            synchronized (this) {
                t = instance;
                if (t == null) {
                    t = create();
                    instance = t;
                }
            }
        }
        return t;
    }
}
