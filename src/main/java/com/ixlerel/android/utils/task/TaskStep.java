package com.ixlerel.android.utils.task;

/**
 * A callback that IxlerelAsyncTask runs on the UI thread before or after the background work.
 */
public interface TaskStep {
    public void run();    
}
