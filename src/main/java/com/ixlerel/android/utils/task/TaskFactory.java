/*
 * Creates IxlerelAsyncTask instances, with type arguments chosen by whoever calls createTask.
 */
package com.ixlerel.android.utils.task;

public interface TaskFactory {
    public <Params, Progress, Result> IxlerelAsyncTask<Params, Progress, Result> createTask();
}
