/*
 * Runs Runnables on one lazily created, process-wide thread pool that all callers share.
 */
package fm.fanfan.podcast.common.net;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncExecutor {

    private static ExecutorService executor;

    /**
     * Double-checked creation builds the pool on first use. SynchronousQueue holds no tasks, so
     * each task starts a new thread unless one is idle, up to 300 threads.
     */
    private static Executor getExecutor() {
        if (executor == null) {
            synchronized (AsyncExecutor.class) {
                if (executor == null) {
                    executor = new ThreadPoolExecutor(5, 300, 10L, TimeUnit.SECONDS, new SynchronousQueue<>());
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

}
