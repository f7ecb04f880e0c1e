/*
 * Base activity that keeps a background task and its progress dialog in step with the activity
 * lifecycle. A TaskHolder is passed across configuration changes through
 * onRetainNonConfigurationInstance, with the task detached from the outgoing activity, and
 * subclasses reattach it on creation. The holder's running flag drives the dialog: onResume
 * reopens it while a task runs, and onPause dismisses it so it does not outlive its window.
 */
package com.ixlerel.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;

public class IxlerelActivity extends Activity {

	private String progressDialogTitle;

	private String progressDialogMsg;

	protected TaskHolder taskHolder;

	protected ProgressDialog mDlgProgress;
	
	protected AsyncTask<?, ?, ?> runningTask;

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The retained object across a configuration change; taskRunning stays false until a task
	 * reports otherwise.
	 */
	public static class TaskHolder {
		private IxlerelBetterAsyncTask<?, ?, ?> task;
		private boolean taskRunning = false;

		public void setTask(IxlerelBetterAsyncTask<?, ?, ?> task) {
			this.task = task;
		}

		public void setActivityForTask(IxlerelActivity activity) {
			if (null != task)
				task.setActivity(activity);
		}

		public boolean isTaskRunning() {
			return taskRunning;
		}

		public void setTaskRunning(boolean taskRunning) {
			this.taskRunning = taskRunning;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		if (taskHolder != null) {
			// Detaching first keeps the task from calling back into this activity after it is
			// destroyed; the next instance sets itself on the task.
			taskHolder.setActivityForTask(null);
		}

		return taskHolder;
	}

	public void startProgressBar() {
		// The dialog is created once and reused; stopProgressBar sets it to null, so the next call
		// builds a fresh one with the current title and message.
		if (mDlgProgress == null)
			mDlgProgress = ProgressDialog.show(this, progressDialogTitle,
					progressDialogMsg);
		mDlgProgress.show();
	}

	public void stopProgressBar() {
		if (mDlgProgress != null) {
			mDlgProgress.dismiss();
			mDlgProgress = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopProgressBar();
	}

	public void setHasTaskRunning(boolean running) {
		// Ignored when no holder exists, so the flag only has effect in subclasses that create
		// one.
		if (null != taskHolder)
			this.taskHolder.setTaskRunning(running);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (taskHolder != null && taskHolder.isTaskRunning()) {
			startProgressBar();
		}
	}

	public void setProgressDialogTitle(String progressDialogTitle) {
		this.progressDialogTitle = progressDialogTitle;
	}

	/**
	 * @param progressDialogMsg
	 *            the progressDialogMsg to set
	 */
	public void setProgressDialogMsg(String progressDialogMsg) {
		this.progressDialogMsg = progressDialogMsg;
	}
}
