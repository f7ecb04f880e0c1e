/*
 * AsyncTask base that runs caller-registered TaskStep callbacks around the background work.
 * Pre-steps run before doInBackground. Post-steps run after it finishes or when the task is
 * cancelled. Each list runs in the order its steps were added.
 */
package com.ixlerel.android.utils.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public abstract class IxlerelAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private List<TaskStep> preExecuteSteps = new ArrayList<TaskStep>();

    private List<TaskStep> postExecuteSteps = new ArrayList<TaskStep>();

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!preExecuteSteps.isEmpty()) {
            for (TaskStep step : preExecuteSteps) {
                step.run();
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // The super call comes first, and the steps then run on the UI thread like the rest of
        // this callback.
        super.onPostExecute(result);
        if (!postExecuteSteps.isEmpty()) {
            for (TaskStep step : postExecuteSteps) {
                step.run();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task gets no onPostExecute; its post-steps still end it, e.g. a page load.
        for (TaskStep step : postExecuteSteps) {
            step.run();
        }
    }

    /**
     * Returns this so calls can be chained. Pre-steps must be added before execute(), because
     * onPreExecute runs at that point and a step added later is never run.
     */
    public IxlerelAsyncTask<Params, Progress, Result> addPreStep(TaskStep preTask) {
        preExecuteSteps.add(preTask);
        return this;
    }

    public IxlerelAsyncTask<Params, Progress, Result> addPostStep(TaskStep postTask) {
        postExecuteSteps.add(postTask);
        return this;
    }

}
