package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    private static DownloadManager instance;

    /**
     * Lazy singleton; the lock covers both the check and the creation.
     */
    public static DownloadManager getInstance() {
        synchronized (DownloadManager.class) {
            if (instance == null) {
                instance = new DownloadManager();
            }
        }
        return instance;
    }

    private ExecutorService executor;
    private Map<String, DownloadRunnable> tasks;

    private DownloadManager() {
        // At most three downloads run at once; further tasks wait in the executor's queue.
        executor = Executors.newFixedThreadPool(3);
        tasks = new HashMap<>();
    }

    /**
     * Returns 1 if the task already stored for this URL is not finished; otherwise replaces it,
     * starts the new task and returns 0. Callers and finishing tasks reach the map under this
     * object's lock.
     */
    public synchronized int enqueue(final String url, final DownloadRunnable task) {
        if (tasks.containsKey(url)) {
            if (!tasks.get(url).isFinished()) {
                return 1;
            }
            tasks.remove(url);
        }
        tasks.put(url, task);
        task.setStateListener(new DownloadRunnable.StateListener() {
            @Override
            public void onStart() {
                // do nothing
            }

            @Override
            public void onFinish() {
                // Removes the entry when the task ends so the URL can be enqueued again; a newer
                // task stored for the URL stays.
                synchronized (DownloadManager.this) {
                    if (tasks.get(url) == task) {
                        tasks.remove(url);
                    }
                }
            }
        });
        executor.execute(task);
        return 0;
    }
}
