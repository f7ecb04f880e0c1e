package com.ixlerel.android.utils.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.NotificationUtils;

/**
 * Exceptions from doCheckedInBackground are captured on the worker thread and reported on the UI
 * thread through handleError instead of after.
 */
public class IxlerelBetterAsyncTask<ParameterT, ProgressT, ReturnT> extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    protected IxlerelActivity activity;
    private Exception error;
    protected boolean isTitleProgressIndeterminateEnabled = true;
    protected boolean useProgressDialog = false;

    public IxlerelBetterAsyncTask(IxlerelActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ReturnT doInBackground(ParameterT... parameters) {
    	// On an exception the result stays null and error is set, which makes failed() true in
    	// onPostExecute.
    	ReturnT result = null;
        try {
            result = doCheckedInBackground(parameters);
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(ReturnT result) {
        if (failed()) {
            handleError(error);
        } else {
            after(result);
        }

        // Runs after either branch, so the progress indicator is hidden whether or not the task
        // failed.
        stopProgress();
    }

    @Override
    protected void onPreExecute() {
        startProgress();
        before();
    }

    /**
     * This is always triggered at the start of the task, prior to the
     * background task starting.
     */
    private void startProgress() {
        // With a null activity, no indicator is shown. The same check in stopProgress keeps start
        // and stop symmetric.
        if (activity != null) {
            if (useProgressDialog) {
                activity.startProgressBar();
            }

            if (isTitleProgressIndeterminateEnabled) {
                activity.setProgressBarIndeterminateVisibility(true);
            }
        }
    }

    /**
     * This is always triggered at the end of the task, whether or not it
     * errored.
     */
    private void stopProgress() {
        if (activity != null) {
            if (useProgressDialog) {
                activity.stopProgressBar();
            }

            if (isTitleProgressIndeterminateEnabled) {
                activity.setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    /**
     * Called before the task begins executing
     */
    protected void before() {

    }

    /**
     * Called after the task finished without an error.
     * 
     * @param result
     */
    protected void after(ReturnT result) {

    }

    /**
     * Work done in the background; a thrown exception is passed to
     * handleError.
     */
    protected ReturnT doCheckedInBackground(ParameterT... parameters) throws Exception {
    	return null;
    }

    /**
     * Handle an exception on failure. Put custom exception handling here.
     * 
     * @param e
     */
    protected void handleError(Exception e) {
        NotificationUtils.toastError(activity, e);
    }

    /**
     * Whether the task failed or not.
     * 
     * @return Track boolean.
     */
    private boolean failed() {
        return error != null;
    }

    protected Activity getContext() {
        return activity;
    }

    /**
     * Call before the task starts so startProgress and stopProgress read the same flags. Otherwise
     * an indicator could be left showing.
     */
    protected void useProgressDialog() {
        isTitleProgressIndeterminateEnabled = false;
        useProgressDialog = true;
    }

    @Override
    protected void onCancelled() {
        // AsyncTask does not call onPostExecute for a cancelled task, so progress must be stopped
        // here.
        super.onCancelled();
        stopProgress();
        Log.d(Constants.LOG_TAG, "TASK CANCELLED ***********");
    }

    /**
     * stopProgress uses whichever activity is set when it runs, so a replacement activity receives
     * the stop call.
     */
    public void setActivity(IxlerelActivity activity) {
        this.activity = activity;
    }

}
