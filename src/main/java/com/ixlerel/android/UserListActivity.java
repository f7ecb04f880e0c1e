/*
 * Pages through the followers or followings of one user, 20 per page, in a list that grows as it
 * is scrolled. onCreate reads the direction and user id from the intent, then loadMore starts the
 * first FetchUsersTask. Each successful fetch advances nextPage and passes its users to
 * putsListInAdapter. The first batch installs the adapter, an endless-scroll listener and a click
 * listener, and later batches are appended. Only the exact direction "FOLLOWERS" fetches
 * followers.
 */
package com.ixlerel.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.android.utils.EndlessScrollListener;
import com.ixlerel.android.utils.NotificationUtils;
import com.ixlerel.android.utils.task.IxlerelAsyncTask;
import com.ixlerel.android.utils.task.TaskStep;
import com.ixlerel.android.widget.adapter.UserArrayAdapter;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.User;

public class UserListActivity extends LoadableListActivityWithView {

	private static final int DEFAULT_COUNT = 20;

	public static final String DIRECTION_KEY = "DIRECTION";

	public static final String USER_ID_KEY = "USER_ID";

	private Ixlerel ixlerel;

	private String direction;

	private String userId;

	/**
	 * Advances only after a successful fetch, so a failed page is asked for again. For example,
	 * after the first page loads it is 2.
	 */
	private int nextPage = 1;

	private AsyncTask<Void, Void, ModelList<User>> task;

	private boolean adapterInited = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		direction = intent.getStringExtra(DIRECTION_KEY);
		userId = intent.getStringExtra(USER_ID_KEY);
		// ixlerel must be set before loadMore, because the fetch task uses it.
		ixlerel = IxlerelD.get(this).getIxlerel();
		loadMore();
	}

	public void loadMore() {
		// The checks short-circuit, so cancel is tried only on an unfinished task. A running fetch
		// is cancelled and then replaced.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED
				|| task.cancel(true) || task.isCancelled()) {
			task = new FetchUsersTask().execute();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void putsListInAdapter(ModelList<User> users) {
		// adapterInited makes the adapter and listeners be set up once, with the first batch.
		if (!adapterInited) {
			getListView().setAdapter(
					new UserArrayAdapter(this, users));
			getListView().setOnScrollListener(
					new EndlessScrollListener(5) {

						@Override
						protected void runTask(TaskStep taskStep) {
							// Each scroll-triggered fetch replaces task and carries the listener's
							// step, without the running-task check that loadMore makes.
							UserListActivity.this.task = new FetchUsersTask().addPostStep(taskStep)
									.execute();
						}
					});
			getListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view, int position, long id) {
							User user = (User) parent.getAdapter().getItem(
									position);
							// Opens the tapped user's tab by user id.
							UserTabActivity.show(UserListActivity.this, user
									.getId().toString());
						}

					});
			adapterInited = true;
		} else {
			((UserArrayAdapter) getListView().getAdapter())
					.addAll(users);
		}
	}

	protected void ensureTitle(boolean finished) {
		setTitle(finished ? R.string.app_name : R.string.loading);
	}

	private class FetchUsersTask extends
			IxlerelAsyncTask<Void, Void, ModelList<User>> {

		private Exception reason;

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#doInBackground(java.lang.Object[])
		 */
		@Override
		protected ModelList<User> doInBackground(Void... params) {
			ModelList<User> result = null;
			try {
				// A null direction or any value other than "FOLLOWERS" fetches followings.
				if ("FOLLOWERS".equals(direction)) {
					result = ixlerel.followers(userId, nextPage,
							DEFAULT_COUNT);
				} else {
					result = ixlerel.followings(userId, nextPage,
							DEFAULT_COUNT);
				}
			} catch (Exception e) {
				// On failure result stays null, and reason tells onPostExecute to skip the list
				// update.
				reason = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ModelList<User> result) {
			super.onPostExecute(result);
			if (reason != null) {
				NotificationUtils.toastError(UserListActivity.this,
						reason);
			} else {
				nextPage++;
				putsListInAdapter(result);
			}
			setProgressBarIndeterminateVisibility(false);
			// The title is reset whether the fetch failed or succeeded.
			ensureTitle(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
			ensureTitle(false);
		}

	}

}
