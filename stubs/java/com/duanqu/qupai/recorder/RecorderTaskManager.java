package com.duanqu.qupai.recorder;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the recorder SDK's task manager (an encoder part, not rebuilt): it holds the tasks;
 * a task is complete as soon as it is added, since nothing is encoded.
 */
public class RecorderTaskManager {

    public interface TaskListener {
        void onCompletion(RecorderTaskManager sender);

        void onRecorderTaskCompletion(RecorderTask task);

        void onRecorderTaskError(RecorderTask task, int what);
    }

    private final List<RecorderTask> tasks = new ArrayList<>();
    private TaskListener listener;

    public void setOnCompletionListener(TaskListener listener) {
        this.listener = listener;
    }

    public RecorderTask addRecorderTask() {
        RecorderTask task = new RecorderTask();
        tasks.add(task);
        return task;
    }

    public boolean isCompleted() {
        return true;
    }

    public void join() {
    }

    public void release() {
        tasks.clear();
    }
}
