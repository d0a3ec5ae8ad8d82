/*
 * Tests that WorkerExecutor runs a NowThreadPoolExecutor.Worker on a thread other than the
 * caller's, sets the worker's thread field to that thread while it runs and clears it afterwards,
 * and that a worker that throws does not keep the worker queued behind it from running on a
 * one-thread pool.
 */
package com.tencent.component.core.nowthreadpoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class WorkerExecutorTest {

    @Test
    public void runsWorkerOnAPoolThreadAndDetachesIt() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        NowThreadPoolExecutor.Worker worker = new NowThreadPoolExecutor.Worker() {
            @Override
            public void run() {
                // ranOn holds the worker's thread only when the field matches the thread actually
                // running it.
                ranOn.set(thread == Thread.currentThread() ? thread : null);
                done.countDown();
            }
        };
        new WorkerExecutor("Test").execute(worker);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ranOn.get());
        // Polls up to 500 × 10 ms, about 5 s, for the executor to clear the field after run
        // returns.
        for (int i = 0; i < 500 && worker.thread != null; i++) {
            Thread.sleep(10);
        }
        assertNull(worker.thread);
    }

    @Test
    public void aFailingWorkerDoesNotStopTheQueueBehindIt() throws Exception {
        WorkerExecutor executor = new WorkerExecutor("Sub");
        // Sub-process mode with a pool size of one, so the second worker has to wait in the queue
        // behind the first.
        executor.setIsSubProcess(true);
        executor.mMaximumPoolSize = 1;
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ranAfter = new CountDownLatch(1);
        executor.execute(new NowThreadPoolExecutor.Worker() {
            @Override
            public void run() {
                try {
                    // Holds the first worker until both are submitted, so the second is still
                    // queued when the first throws.
                    release.await();
                } catch (InterruptedException ignored) {
                }
                throw new IllegalStateException("fails");
            }
        });
        executor.execute(new NowThreadPoolExecutor.Worker() {
            @Override
            public void run() {
                ranAfter.countDown();
            }
        });
        release.countDown();
        assertTrue(ranAfter.await(5, TimeUnit.SECONDS));
        assertEquals(1, executor.mTotalCount);
    }
}
