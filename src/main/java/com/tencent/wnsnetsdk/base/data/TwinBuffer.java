package com.tencent.wnsnetsdk.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A buffer that producers add to while a consumer takes out everything gathered so far.
 */
public class TwinBuffer<T> {

    public List<T> front = new ArrayList<T>();

    /**
     * Returns how many items wait after this one was added.
     */
    public synchronized int add(T item) {
        front.add(item);
        return front.size();
    }

    /**
     * Takes every waiting item out, oldest first, and leaves the buffer empty.
     */
    public synchronized List<T> exportAll() {
        List<T> out = front;
        front = new ArrayList<T>();
        return out;
    }
}
