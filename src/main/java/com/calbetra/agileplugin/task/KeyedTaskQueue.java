/*
 * Runs tasks one at a time per key on the serial pool of TaskExecutor, while tasks of different
 * keys may run at the same time. enqueue appends to the key's list and submits queueRunner once.
 * Each run of the runner claims at most one head task, runs it outside the lock, then removes it
 * and submits another runner. The running flag on the head keeps a second runner from starting the
 * same key's next task early.
 */
package com.calbetra.agileplugin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class KeyedTaskQueue {
    private static final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A queue entry; running marks a head task that a runner has already claimed, so later scans
     * skip it.
     */
    static class KeyedTask {
        Runnable task;
        boolean running;

        KeyedTask(Runnable task) {
            this.task = task;
        }
    }

    //FIXME: map size may increase_infinite..need to improve for performance_later
    private static final HashMap<String, List<KeyedTask>> keyedQueues = new HashMap<>();

    //run tasks in fifo queue
    private static final Runnable queueRunner = new Runnable() {
        @Override
        public void run() {
            // Keys are scanned in HashMap order, which is not enqueue order, and the first head
            // that is not running is claimed. If every head is running or every list is empty,
            // this run ends, and the submit made after the running task finishes picks up the
            // rest.
            String key = null;
            KeyedTask runnable = null;
            synchronized (keyedQueues) {
                Iterator<HashMap.Entry<String, List<KeyedTask>>> iterator = keyedQueues.entrySet().iterator();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, List<KeyedTask>> entry = iterator.next();
                    List<KeyedTask> queue = entry.getValue();
                    if (queue.size() > 0) {
                        runnable = queue.get(0);
                        if (!runnable.running) {
                            key = entry.getKey();
                            runnable.running = true;
                            break;
                        }
                        runnable = null;
                    }
                }
            }
            //run task
            if (runnable != null) {
                // Failures are printed and swallowed, so the head is still removed and the key's
                // queue keeps moving.
                try {
                    runnable.task.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                synchronized (keyedQueues) {
                    // Removing the head only after the run keeps the next task of this key blocked
                    // until this one finishes.
                    List<KeyedTask> queue = keyedQueues.get(key);
                    if (queue != null) {
                        queue.remove(0);
                    }
                    //run next task
                    TaskExecutor.execute(queueRunner, TaskExecutor.TYPE_SERIAL);
                }
            }
        }
    };

    public static void enqueue(String key, Runnable runnable) {
        synchronized (keyedQueues) {
            List<KeyedTask> queue = keyedQueues.get(key);
            if (queue == null) {
                queue = new LinkedList<>();
            }
            queue.add(new KeyedTask(runnable));
            // The put is needed for a new list; for an existing list it stores the same list
            // again.
            keyedQueues.put(key, queue);
        }
        TaskExecutor.execute(queueRunner, TaskExecutor.TYPE_SERIAL);
    }

    /**
     * Posts to the main thread's Looper, apart from the keyed queues.
     */
    public static void postToMain(Runnable task) {
        mHandler.post(task);
    }

}
