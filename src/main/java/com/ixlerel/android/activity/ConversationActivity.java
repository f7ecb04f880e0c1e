/*
 * Loads a conversation's statuses into the inherited status list, paging by status id. The two
 * store methods take the id bounds from the adapter. ConversationTask sends one of those bounds to
 * the fetcher, and executeTask starts that task with an optional step to run afterwards. Tapping
 * an item opens its detail screen.
 */
package com.ixlerel.android.activity;

import android.os.AsyncTask;
import android.widget.AdapterView;

import com.ixlerel.android.StatusDetailActivity;
import com.ixlerel.android.StatusListActivity;
import com.ixlerel.android.utils.task.TaskStep;
import com.ixlerel.android.widget.adapter.IxlerelListAdapter;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;

import java.io.IOException;

import org.apache.http.message.BasicNameValuePair;

public class ConversationActivity extends StatusListActivity {
	@Override
	protected void storeSinceId(IxlerelListAdapter<Status> adapter) {
		// sinceId comes from the adapter's last item, not its first; items with ids 9, 7, 5 give
		// sinceId "5".
		this.sinceId = String.valueOf(adapter.last().getId());
	}
	
	@Override
	protected void storeMaxId(IxlerelListAdapter<Status> adapter) {
		// maxId comes from the adapter's first item; items with ids 9, 7, 5 give "9".
		this.maxId = String.valueOf(adapter.first().getId());
	}
	
	protected class ConversationTask extends GetStatusesTask {
		public ConversationTask(boolean loadingPrevious) {
            super(loadingPrevious);
        }
		
		@Override
		protected ModelList<com.ixlerel.model.Status> doCheckedInBackground() throws IOException {
			// Each request sends only one bound: since_id when loadingPrevious is true, otherwise
			// max_id.
			return this.loadingPrevious ? fetcher.fetch(ixlerel, new BasicNameValuePair("since_id", sinceId))
					: fetcher.fetch(ixlerel, new BasicNameValuePair("max_id", maxId));
		}
	}
	
	@Override
	protected AsyncTask<Void, Void, ModelList<Status>> executeTask(boolean loadingPrevious, TaskStep postSetp) {
		ConversationTask theTask = new ConversationTask(loadingPrevious);
		if (postSetp != null) {
			theTask.addPostStep(postSetp);
		}
		return theTask.execute();
	}
	
	@Override
	protected void onItemClick(AdapterView<?> parentView, int position) {
		Status status = (Status) parentView.getAdapter().getItem(position);
		StatusDetailActivity.show(this, status, false);
	}
}
