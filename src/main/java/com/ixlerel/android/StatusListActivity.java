/*
 * Shows a list of statuses whose source is chosen from the launching intent's tab tag, and offers
 * per-status actions through a context menu. refresh fetches newer statuses with since_id and
 * loadPrevious fetches older ones with max_id. Both go through executeTask into a GetStatusesTask,
 * whose result is handed to putsListInAdapter. The single task field holds the current load, and
 * onStop cancels it. Each since id that is stored is also written to preferences for the friends
 * timeline and the mentions tab. Like, delete and fast forward run in a separate
 * StatusOperationTask.
 */
package com.ixlerel.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixlerel.android.contract.Refreshable;
import com.ixlerel.android.operation.StatusOperations;
import com.ixlerel.android.operation.TimelineFetchers;
import com.ixlerel.android.utils.NotificationUtils;
import com.ixlerel.android.utils.Strings;
import com.ixlerel.android.utils.task.IxlerelAsyncTask;
import com.ixlerel.android.utils.task.TaskStep;
import com.ixlerel.android.widget.adapter.IxlerelListAdapter;
import com.ixlerel.android.widget.adapter.StatusListAdapter;
import com.ixlerel.model.Account;
import com.ixlerel.model.ModelList;
import com.ixlerel.renjiand.preference.Preferences;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class StatusListActivity.
 * 
 */
public class StatusListActivity extends SinceMaxLoadableActivity<com.ixlerel.model.Status> implements Refreshable,
		StatusOperations.StatusDeletionAware {

	/** The task. */
	private AsyncTask<Void, Void, ModelList<com.ixlerel.model.Status>> task;

	/** The fetchers. */
	protected Map<String, TimelineFetchers.TimelineFetcher> fetchers = new HashMap<String, TimelineFetchers.TimelineFetcher>();

	/** The fetcher. */
	protected TimelineFetchers.TimelineFetcher fetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initOperation runs before the base class's onCreate, so fetcher is already set if that
		// code asks for the title or starts a load.
		initOperation();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Inits the operation.
	 */
	private void initOperation() {
		// Each comparison calls equals on the constant, so a missing tag gives no exception. An
		// unmatched or missing tag leaves fetcher unset.
		String tag = getIntent().getStringExtra(Constants.TAB_TAG_EXTRA_KEY);
		if (Constants.FRIENDS_TAG.equals(tag)) {
			fetcher = new TimelineFetchers.FriendsTimelineFetcher();
		} else if (Constants.MENTIONS_TAG.equals(tag)
				|| Constants.USER_TAB_MENTION.equals(tag)) {
			// Both mentions tags share the mentions fetcher, built with the "userId" extra.
			String userId = getIntent().getStringExtra("userId");
			fetcher = new TimelineFetchers.MentionsTimelineFetcher(userId);
		} else if (Constants.PUBLIC_TAG.equals(tag)) {
			fetcher = new TimelineFetchers.PublicTimelineFetcher();
		} else if (Constants.STATUSES_IN_CONVERSATION_TAG.equals(tag)) {
			// A missing status id extra yields 0.
			Long statusId = getIntent().getLongExtra(
					Constants.STATUA_ID_KEY, 0L);
			fetcher = new TimelineFetchers.StatusesInConversationFetcher(statusId);
		} else if (Constants.USER_TAB_TIMELINE.equals(tag)) {
			String userId = getIntent().getStringExtra("userId");
			fetcher = new TimelineFetchers.UserTimelineFetcher(userId);
		} else if (Constants.RECOMMEND_TAG.equals(tag)) {
			fetcher = new TimelineFetchers.RecommendTimelineFetcher();
		}
	}

	@Override
	public void refresh() {
		// The checks short-circuit, so cancel is tried only on a task that exists and has not
		// finished. A running load, including an older-page load, is cancelled and replaced by a
		// fresh load of newer statuses.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED
				|| task.cancel(true) || task.isCancelled()) {
			task = executeTask(false, null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (task != null) {
			// A cancelled AsyncTask skips onPostExecute, so results of a load still running at
			// stop are not put into the list.
			task.cancel(true);
		}
	}

	public Context getContext() {
		return this;
	}

	@Override
	protected BaseAdapter getSectionAdapter(
			ModelList<com.ixlerel.model.Status> elements) {
		return new StatusListAdapter(this, elements);
	}

	@Override
	protected int getDisplayTitle() {
		// Relies on fetcher having been set in initOperation.
		return fetcher.getTitleId();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
	 * android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo theInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The chosen status is kept in selectedElement, because onContextItemSelected acts on it
		// later. Item ids 1 to 5 here match the cases there.
		selectedElement = (com.ixlerel.model.Status) getListView().getAdapter().getItem(theInfo.position);
		menu.add(0, 1, 0,
				getString(R.string.menu_fast_forward));
		menu.add(0, 2, 0,
				getString(R.string.menu_forward));
		// The label toggles with the status's current liked state.
		menu.add(0, 3, 0, getString(selectedElement
				.isLiked() ? R.string.menu_unlike : R.string.menu_like));
		menu.add(0, 4, 0, getString(R.string.menu_reply));
		// only the sender may delete a status
		if (selectedElement.getSender().getScreenName()
				.equalsIgnoreCase(Account.username)) {
			menu.add(0, 5, 0,
					getString(R.string.menu_delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 1, 3 and 5 run a network operation in the background, while 2 and 4 open another
		// screen. Every id, including unknown ones, is reported as handled.
		switch (item.getItemId()) {
		case 1:
			(new StatusOperationTask(new StatusOperations.ForwardStatusOperation(
					selectedElement))).execute();
			break;
		case 2:
			ForwardActivity.show(this, selectedElement);
			break;
		case 3:
			(new StatusOperationTask(new StatusOperations.LikeStatusOperation(selectedElement)))
					.execute();
			break;
		case 4:
			SayActivity.showAsReply(this, selectedElement);
			break;
		case 5:
			(new StatusOperationTask(new StatusOperations.DeleteStatusOperation(this,
					selectedElement))).execute();
			break;
		default:
			break;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ixlerel.android.operation.StatusOperations.StatusDeletionAware#afterDeletion(com.ixlerel
	 * .model.Status)
	 */
	@Override
	public void afterDeletion(com.ixlerel.model.Status status) {
		// Removes the deleted status from the adapter so the list no longer shows it.
		getIxlerelListAdapter().remove(status);
	}

	/**
	 * The Class StatusOperationTask.
	 */
	private class StatusOperationTask extends
			AsyncTask<Void, Void, Void> {

		/** The reason. */
		private Exception reason;

		/** The operation. */
		private StatusOperations.StatusOperation operation;

		/**
		 * Instantiates a new status operation task.
		 * 
		 * @param operation
		 *            the operation
		 */
		public StatusOperationTask(StatusOperations.StatusOperation operation) {
			this.operation = operation;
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
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... tag) {
			try {
				// The operation runs off the UI thread. Any exception is kept in reason instead of
				// escaping, so that onPostExecute can report it on the UI thread.
				operation.execute(ixlerel);
			} catch (Exception e) {
				reason = e;
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A failure shows the exception's message, or a fixed fallback when the message is
			// null. Only a success shows the operation's own text and calls onFinish. The progress
			// indicator is hidden in both cases.
			if (reason != null) {
				Toast.makeText(
						getContext(),
						Strings.defaultString(reason.getMessage(),
								"\u53d1\u751f\u4e0d\u660e\u9519\u8bef"),
						Constants.TOAST_DELAY).show();
			} else {
				Toast.makeText(getContext(), operation.successStringId(),
						Constants.TOAST_DELAY).show();
				operation.onFinish();
			}
			setProgressBarIndeterminateVisibility(false);
		}

	}

	/**
	 * The Class GetStatusesTask.
	 */
	public class GetStatusesTask extends
			IxlerelAsyncTask<Void, Void, ModelList<com.ixlerel.model.Status>> {

		/** The loading previous. */
		protected boolean loadingPrevious = false;

		/** The reason. */
		private Exception reason;

		/**
		 * Instantiates a new gets the statuses task.
		 * 
		 * @param loadingPrevious
		 *            the loading previous
		 */
		public GetStatusesTask(boolean loadingPrevious) {
			this.loadingPrevious = loadingPrevious;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(ModelList<com.ixlerel.model.Status> result) {
			super.onPostExecute(result);
			// On error the list is left unchanged. On success loadingPrevious tells
			// putsListInAdapter whether the batch holds older or newer statuses. In both cases the
			// title, progress indicator and loading view are reset.
			if (reason != null) {
				NotificationUtils.toastError(StatusListActivity.this, reason);
			} else {
				putsListInAdapter(result, loadingPrevious);
			}
			setProgressBarIndeterminateVisibility(false);
			ensureTitle(true);
			hideLoading();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks the screen as loading before the fetch starts: title first, then progress
			// indicator and loading view.
			ensureTitle(false);
			setProgressBarIndeterminateVisibility(true);
			setLoadingView();
			showLoading();
		}

		@Override
		protected ModelList<com.ixlerel.model.Status> doInBackground(Void... params) {
			try {
				// Any exception is printed and stored, and null is returned, so onPostExecute sees
				// both the null result and the reason.
				return doCheckedInBackground();
			} catch (Exception e) {
				e.printStackTrace();
				this.reason = e;
			}
			return null;
		}

		/**
		 * Do checked in background.
		 * 
		 * @return the list
		 * @throws IOException
		 *             Signals that an I/O exception has occurred.
		 */
		protected ModelList<com.ixlerel.model.Status> doCheckedInBackground()
				throws IOException {
			ModelList<com.ixlerel.model.Status> result;
			// maxId and sinceId are kept by the base class. For example, loadingPrevious true
			// sends max_id=maxId to ask for statuses older than the list's oldest, and false sends
			// since_id=sinceId for newer ones.
			if (loadingPrevious) {
				result = fetcher.fetch(ixlerel, new BasicNameValuePair(
						"max_id", maxId));
			} else {
				result = fetcher.fetch(ixlerel, new BasicNameValuePair(
						"since_id", sinceId));
			}
			return result;
		}
	}

	@Override
	protected void loadPrevious(TaskStep taskStep) {
		// One load at a time: a running load (e.g. a refresh) is not cancelled; this try just ends.
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
			task = executeTask(true, taskStep);
		} else {
			// No second load starts. The step runs right away instead of being attached to a load.
			taskStep.run();
		}
	}

	@Override
	protected void storeSinceId(
			IxlerelListAdapter<com.ixlerel.model.Status> adapter) {
		// The base class updates sinceId first, so the value persisted here is the new one.
		super.storeSinceId(adapter);
		saveSinceIdToPreferences();
	}

	/**
	 * Save since id to preferences.
	 */
	protected void saveSinceIdToPreferences() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this)
				.edit();
		// The friends timeline is always persisted. Mentions are persisted only on the
		// MENTIONS_TAG tab, so a user's mention tab, which uses the same fetcher type, does not
		// overwrite the stored id.
		if (TimelineFetchers.FetcherType.FRIENDS_TIMELINE.equals(fetcher.getType())) {
			Preferences.storeSinceFtId(editor, sinceId);
		} else if (TimelineFetchers.FetcherType.MENTION_TIMELINE.equals(fetcher.getType())
				&& Constants.MENTIONS_TAG.equals(getIntent().getStringExtra(Constants.TAB_TAG_EXTRA_KEY))) {
			Preferences.storeSinceMentionId(editor, sinceId);
		}
	}

	/**
	 * Execute task.
	 * 
	 * @param loadingPrevious
	 *            the loading previous
	 * @param postSetp
	 *            the post setp
	 * @return the async task
	 */
	protected AsyncTask<Void, Void, ModelList<com.ixlerel.model.Status>> executeTask(
			boolean loadingPrevious, TaskStep postSetp) {
		// The post step is attached before execute so that it is part of this load.
		GetStatusesTask theTask = new GetStatusesTask(loadingPrevious);
		if (postSetp != null) {
			theTask.addPostStep(postSetp);
		}
		return theTask.execute();
	}

	@Override
	protected void onItemClick(AdapterView<?> parentView, int postion) {
		com.ixlerel.model.Status status = (com.ixlerel.model.Status) parentView.getAdapter().getItem(postion);
		// Opens the tapped status in the detail screen.
		StatusDetailActivity.show(this, status, true);
	}
}
