/*
 * Holds RequestTask objects waiting to be resent in one process-wide list, which QueueWorkerThread
 * drains. The singleton is created lazily by the first call to enqueue or removeTasksOf, and
 * creating it starts the worker thread.
 */
package com.pelsabex.android.sdk.pri;

import com.pelsabex.android.sdk.pri.request.RequestTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TaskQueue {

    private static TaskQueue instance = null;
    /**
     * A synchronized wrapper makes single calls atomic. Multi-step sequences must hold the list's
     * own lock.
     */
    List pendingTasks = Collections.synchronizedList(new ArrayList());

    private TaskQueue() {
        new QueueWorkerThread(this).start();
    }

    private static synchronized TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public static void enqueue(RequestTask task) {
        getInstance().pendingTasks.add(task);
    }

    public static void removeTasksOf(Class type) {
        TaskQueue instance = getInstance();
        // Holding the list's lock keeps the size and indices stable through the loop and
        // removeAll, so the worker cannot take entries partway through.
        synchronized (instance.pendingTasks) {
            int len = instance.pendingTasks.size();

            ArrayList temp = new ArrayList();
            for (int i = 0; i < len; i++) {
                RequestTask task = (RequestTask) instance.pendingTasks.get(i);
                // The class must match exactly, so subclasses of type stay in the queue.
                if (task.getClass().equals(type)) {
                    temp.add(task);
                }
            }
            instance.pendingTasks.removeAll(temp);
        }
    }
}
