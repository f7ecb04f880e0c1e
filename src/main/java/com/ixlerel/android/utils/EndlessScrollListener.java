package com.ixlerel.android.utils;

import android.widget.AbsListView;

import com.ixlerel.android.utils.task.TaskStep;

/**
 * Loads more when the list is scrolled near its end, one load at a time.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold;
	private boolean loading = false;

	/**
	 * @param visibleThreshold how many items before the end a load starts
	 */
	public EndlessScrollListener(int visibleThreshold) {
		this.visibleThreshold = visibleThreshold;
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (!loading && visibleItemCount > 0 && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			loading = true;
			runTask(new TaskStep() {
				public void run() {
					loading = false;
				}
			});
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Starts the load; run the step when it ends.
	 */
	protected abstract void runTask(TaskStep taskStep);
}
