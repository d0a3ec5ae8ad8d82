package com.tencent.component.core.nowthreadpoll;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;
import java.util.concurrent.locks.ReentrantLock;

public class WorkerExecutor {

    public static final String TAG = "WorkerExecutor";
    /** The default maximum number of threads allowed in pool */
    public static final int DEFAULT_MAX_THREAD_POOL_SIZE = 60;
    /** The default number of threads to keep in pool, even if they are idle. */
    public static final int DEFAULT_CORE_THREAD_POOL_SIZE = 2;

    /**
     * The time limit for which excess(multi thread) threads (those that have
     * exceeded the keep alive time limit) will wait for a new task to arrive
     * before terminating.
     */
    public static final long DEFAULT_KEEP_ALIVE_SECONDS = 2;
    /** Lock for visit the thread pool */
    public final ReentrantLock mMainLock = new ReentrantLock();
    /** thread pool's name */
    public final String mClassType;
    /**
     * Count allowed in the pool, even if they are idle.(Can be adjusted
     * separately)
     */
    public volatile int mCorePoolSize;
    /**
     * Maximum number allowed in the pool.(Can be adjusted separately)
     * */
    public volatile int mMaximumPoolSize;
    /*
     * number of worker thread which is running
     */
    public volatile int mRunningCount = 0;
    /*
     * total number of worker thread
     */
    public volatile int mTotalCount = 0;
    /**
     * Work queue blocking the task queue when the maximum number of the current
     * thread is greater than the CorePoolSize.
     */
    public BlockingQueue<WorkerWrapper> mWorkQueue = new LinkedBlockingQueue<WorkerWrapper>();
    /**
     * The time limit for which excess(multi thread) threads (those that have
     * exceeded the keep alive time limit) will wait for a new task to arrive
     * before terminating.(Can be adjusted separately)
     */
    public volatile long mKeepAliveTime;
    
    public static WorkerExecutor mDefaultInstance;
    public static WorkerExecutor mPrivilegedInstance;
    
    public WorkerExecutor(String classType) {
    	// Held in nanoseconds because getTask polls with TimeUnit.NANOSECONDS. 2 s is
    	// 2,000,000,000 ns.
    	mKeepAliveTime = TimeUnit.SECONDS.toNanos(DEFAULT_KEEP_ALIVE_SECONDS);
        mClassType = classType;
        int cpuCorePoolSize = Runtime.getRuntime().availableProcessors();
        // Cores minus one, clamped to 2..6: 8 cores give 6, 2 cores give 2. Max is 8 per core, at
        // least 40 and at most 60: 4 cores give 40, 8 give 60.
        mCorePoolSize = Math.max(DEFAULT_CORE_THREAD_POOL_SIZE,
                Math.min(cpuCorePoolSize - 1, 6));
        mMaximumPoolSize = Math.min(DEFAULT_MAX_THREAD_POOL_SIZE,
                Math.max(cpuCorePoolSize * 8, 40));
        writeLog("WorkerExecutor, create instance for " + mClassType);
    }

    public static synchronized WorkerExecutor getDefaultInstance() {
    	if(mDefaultInstance == null) {
    		mDefaultInstance = new WorkerExecutor("Default");
    	}
    	return mDefaultInstance;
    }
    
	public static synchronized WorkerExecutor getPrivilegedInstance() {
		if(mPrivilegedInstance == null) {
			mPrivilegedInstance = new WorkerExecutor("Privileged");
		}
    	return mPrivilegedInstance;
    }
	
    // Logging is disabled.
    private void writeLog(final String msg) {
    }
	
	public void setIsSubProcess(boolean isSubProcess){
	    if(isSubProcess){
	        // A sub process keeps one core thread. Passing false leaves the sizes unchanged.
	        mCorePoolSize = 1;
	    }
	}

    /**
     * Runs the given task on a new thread while the pool is below its core
     * size, or when no idle thread can take it and the pool is below its
     * maximum size. Otherwise the task is added to the work queue.
     * 
     * @param worker
     *            the task to run
     * @return always {@code true}
     */
    public boolean execute(NowThreadPoolExecutor.Worker worker) {
        if (worker == null)
            throw new NullPointerException();
        final ReentrantLock mainLock = this.mMainLock;
        WorkerWrapper workerWrapper = new WorkerWrapper(worker);
        mainLock.lock();
        // Start a thread when below core size, or when every thread is busy or tasks are already
        // waiting. Otherwise an idle thread will take the task from the queue.
        if (mTotalCount < mCorePoolSize
                || (mTotalCount >= mCorePoolSize && (mRunningCount >= mTotalCount || !mWorkQueue.isEmpty()))) {
            // At the maximum size the task waits in the queue even if every thread is busy.
            if (mTotalCount < mMaximumPoolSize) {
                /**
                 * Requests a new thread if got less than coreThreads or if no
                 * idle thread is available
                 */
                mTotalCount += 1;
                writeLog("execute, new a thread");
                // The slot is counted before unlocking so concurrent calls see it. The lock is not
                // held while the thread starts.
                mainLock.unlock();
               worker.newThread(workerWrapper);
                worker.thread.start();
                return true;
            } else {
                writeLog("execute, add a task");
                mainLock.unlock();
                // The queue is unbounded, so offer does not reject the task.
                mWorkQueue.offer(workerWrapper);
                return true;
            }
        } else {
            writeLog("execute, add a task");
            mainLock.unlock();
            mWorkQueue.offer(workerWrapper);
            return true;
        }
    }

    /*
     * Get the task from the work queue
     */
    private WorkerWrapper getTask() {
        WorkerWrapper task = null;
        final ReentrantLock mainLock = this.mMainLock;
        boolean timeout = false;
        while (true) {
            if (timeout == true) {
                writeLog("getTask, get task timeout");
                return null;
            }
            mainLock.lock();
            // While the pool is at or under core size, a thread blocks in take(). Excess threads
            // poll only for the keep-alive time, and a null return ends the thread.
            boolean always = mTotalCount <= mCorePoolSize;
            mainLock.unlock();
            // An excess thread finding no queued task exits without waiting.
            if (!always && mWorkQueue.isEmpty()) {
                writeLog("getTask, mWorkQueue is empty");
                return null;
            }
            try {
                if (always) {
                    task = mWorkQueue.take();
                } else {
                    task = mWorkQueue.poll(mKeepAliveTime,
                            TimeUnit.NANOSECONDS);
                }
                if (task != null) {
                    writeLog("getTask, got a task");
                    return task;
                } else {
                    // The next pass returns null, so an excess thread stops after one idle
                    // keep-alive period.
                    timeout = true;
                }

            } catch (InterruptedException e) {
                // After an interrupt the core-size check runs again before waiting.
                writeLog("getTask, Exception(" + e.toString() + ")");
                // retry after an interrupt
                timeout = false;
            }
        }
    }

    /**
     * Non-reentrant per-thread lock: state 0 is free, 1 is held. It is held while a task runs.
     */
    public final class WorkerWrapper extends AbstractQueuedSynchronizer
            implements Runnable {
        public NowThreadPoolExecutor.Worker mWorker;

        public WorkerWrapper(NowThreadPoolExecutor.Worker worker) {
            this.mWorker = worker;
        }

        @Override
        public boolean tryAcquire(int unused) {
            if (pollForLock()) {
                setExclusiveOwnerThread(Thread.currentThread());
                return true;
            }
            return false;
        }

        @Override
        public boolean tryRelease(int unused) {
            // Release never checks the owner, so unlocking a wrapper that is not held just resets
            // it to 0.
            setExclusiveOwnerThread(null);
            setState(0);
            return true;
        }

        @Override
        public boolean isHeldExclusively() {
            return (getState() != 0);
        }

        public boolean isLocked() {
            return isHeldExclusively();
        }

        public boolean tryLock() {
            return tryAcquire(1);
        }

        public void unlock() {
            release(1);
        }

        public void lock() {
            acquire(1);
        }

        /**
         * Tries once to take the lock.
         * 
         * @return whether the lock was taken
         */
        private boolean pollForLock() {
            return (compareAndSetState(0, 1));
        }

        @Override
        public void run() {
            runWorker(this);
        }
    }

    private void runWorker(WorkerWrapper workerWrapper) {
        WorkerWrapper task = workerWrapper;
        // The state starts at 0, so this only resets owner and state before the first lock.
        workerWrapper.unlock();

        final ReentrantLock mainLock = this.mMainLock;
        try {
            // The first pass runs the task from execute, and later passes take from the queue. A
            // null from getTask ends the thread.
            while (task != null || (task = getTask()) != null) {
                // A wrapper with no worker ends this thread; the finally block still frees its
                // slot.
                if (task.mWorker == null) {
                    return;
                }
                workerWrapper.lock();
                try {
                	mainLock.lock();
                    // execute reads this count under the same lock to decide whether every thread
                    // is busy.
                    mRunningCount++;
                    writeLog("runWorker, start a task");
                    mainLock.unlock();
                    task.mWorker.attachThread(Thread.currentThread());
                    task.mWorker.run();
                } catch (RuntimeException x) {
                    // a failed task does not stop this thread
                } catch (Error x) {
                    // a failed task does not stop this thread
                } catch (Throwable x) {
                    // a failed task does not stop this thread
                } finally {
                	mainLock.lock();
                    mRunningCount--;
                    writeLog("runWorker, end a task");
                    mainLock.unlock();
                    // Clears any interrupt left by the task so it does not cut short the next take
                    // or poll.
                    Thread.interrupted();
                    // Detaches the finished worker so this wrapper and thread no longer refer to
                    // it.
                    task.mWorker.thread = null;
                    task.mWorker = null;
                }
                workerWrapper.unlock();
                task = null;
            }
        } finally {
        	mainLock.lock();
            // Runs on every exit, including after a null worker, and gives back the slot counted
            // in execute.
            mTotalCount--;
            writeLog("runWorker, release a thread");
            mainLock.unlock(); // run the worker thread until no task, let the
                       // thread exit.
        }
    }
}
