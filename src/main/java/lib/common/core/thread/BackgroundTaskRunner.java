/*
 * One process-wide runner over a single-thread executor, so tasks passed to execute run in the
 * order they were submitted and never at the same time.
 */
package lib.common.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread, one task after another.
 */
public class BackgroundTaskRunner {
    private static final BackgroundTaskRunner INSTANCE = new BackgroundTaskRunner();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundTaskRunner getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
