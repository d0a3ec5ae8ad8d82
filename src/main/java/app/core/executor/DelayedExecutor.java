package app.core.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * post, postDelayed and postWithLifecycle run on the main thread; execute runs on a background
 * pool.
 */
public final class DelayedExecutor {

    /** Marks an owner whose posted work is dropped once the owner is gone. */
    public interface LifecycleListener {
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();

    private DelayedExecutor() {
    }

    public static void init(Context context) {
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }

    public static void postWithLifecycle(LifecycleListener owner, Runnable task) {
        WeakReference<LifecycleListener> ref = new WeakReference<>(owner);
        mainHandler.post(() -> {
            if (ref.get() != null) {
                task.run();
            }
        });
    }

    public static void execute(Runnable task) {
        background.execute(task);
    }
}
