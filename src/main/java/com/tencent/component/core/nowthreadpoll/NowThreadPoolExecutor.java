package com.tencent.component.core.nowthreadpoll;

/**
 * Holds the task type that {@link WorkerExecutor} runs.
 */
public class NowThreadPoolExecutor {

    /**
     * A task for {@link WorkerExecutor}. {@link #thread} is the pool thread that runs it: made by
     * {@link #newThread} when the pool starts a thread for this task, set by {@link #attachThread}
     * when the task starts, cleared when it ends.
     */
    public abstract static class Worker implements Runnable {
        public volatile Thread thread;

        public void newThread(Runnable runnable) {
            thread = new Thread(runnable, "NowThreadPool");
        }

        public void attachThread(Thread thread) {
            this.thread = thread;
        }
    }
}
