package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.context.LPError;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its tasks one after another on the main thread. After each task the listener decides
 * whether the queue pauses; a paused queue goes on with retry(), which runs the failed task again.
 */
public class LPSDKTaskQueue {

    public interface LPTaskQueueListener {
        void onTaskQueueShouldStart(LPSDKTaskQueue taskQueue);

        /**
         * Called after each task; true pauses the queue.
         */
        boolean areYouNeedPauseTheTaskQueue(LPSDKTaskQueue taskQueue, TaskItem item);

        void onTaskQueueFinished(LPSDKTaskQueue taskQueue);
    }

    /**
     * One step. run() starts the work, which ends with finish(error), error null on success.
     */
    public abstract static class TaskItem {
        private LPSDKTaskQueue queue;
        private LPError error;

        public LPError getError() {
            return error;
        }

        public String getTaskName() {
            return getClass().getSimpleName();
        }

        protected abstract void run();

        protected void cancel() {
        }

        protected void finish(LPError error) {
            this.error = error;
            if (queue != null) {
                queue.onTaskFinished(this);
            }
        }
    }

    private final List<TaskItem> tasks = new ArrayList<>();
    private final LPTaskQueueListener listener;
    private int current;
    private boolean running;

    public LPSDKTaskQueue(LPTaskQueueListener listener) {
        this.listener = listener;
    }

    public LPSDKTaskQueue addTask(TaskItem item) {
        tasks.add(item);
        return this;
    }

    public void start() {
        current = 0;
        running = true;
        listener.onTaskQueueShouldStart(this);
        runCurrent();
    }

    public void stop() {
        running = false;
        if (current < tasks.size()) {
            tasks.get(current).queue = null;
            tasks.get(current).cancel();
        }
    }

    public void retry() {
        if (!running) {
            return;
        }
        runCurrent();
    }

    /**
     * The step number of the task, from 1 to getTaskCount().
     */
    public int getIndexOfTask(TaskItem item) {
        return tasks.indexOf(item) + 1;
    }

    public int getTaskCount() {
        return tasks.size();
    }

    private void runCurrent() {
        if (current >= tasks.size()) {
            running = false;
            listener.onTaskQueueFinished(this);
            return;
        }
        TaskItem item = tasks.get(current);
        item.error = null;
        item.queue = this;
        item.run();
    }

    private void onTaskFinished(TaskItem item) {
        item.queue = null;
        if (!running || tasks.indexOf(item) != current) {
            return;
        }
        if (listener.areYouNeedPauseTheTaskQueue(this, item)) {
            return;
        }
        current++;
        runCurrent();
    }
}
