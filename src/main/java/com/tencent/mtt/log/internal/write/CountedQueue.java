/*
 * A concurrent queue paired with an atomic counter; add bumps both, but removing from the queue
 * does not touch the count.
 */
package com.tencent.mtt.log.internal.write;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程间的queue, 附带计数.
 * 入队与计数未做整体同步, 计数与queue的实际大小可能短暂不一致.
 * @hide
 */

public class CountedQueue {

    public final Queue queue = new ConcurrentLinkedQueue();
    public final AtomicInteger count = new AtomicInteger(0);

    public int size() {
        return count.get();
    }

    public void add(Object val) {
        queue.add(val);
        count.incrementAndGet();
    }

    /**
     * Only this call lowers the count, so whoever polls the queue must also call it, or size()
     * will drift above the real size.
     */
    public void decrementCount() {
        count.decrementAndGet();
    }

    public Queue getQueue() {
        return queue;
    }
}
