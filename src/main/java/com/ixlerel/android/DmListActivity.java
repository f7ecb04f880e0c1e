/*
 * Shows received direct messages in a list that loads newer messages on refresh and older ones on
 * demand, fetching each page on a background task. refresh and loadPrevious share one task field,
 * and a new fetch starts only once the previous one has finished or been cancelled. Each page is
 * handed to putsListInAdapter, and storeSinceId saves the latest id to preferences. A long press
 * on a message offers a reply that opens SendDmActivity addressed to its sender.
 */
package com.ixlerel.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.utils.task.IxlerelAsyncTask;
import com.ixlerel.android.utils.task.TaskStep;
import com.ixlerel.android.widget.adapter.DmListAdapter;
import com.ixlerel.android.widget.adapter.IxlerelListAdapter;
import com.ixlerel.model.Dm;
import com.ixlerel.model.ModelList;
import com.ixlerel.renjiand.preference.Preferences;

import org.apache.http.message.BasicNameValuePair;

public class DmListActivity extends SinceMaxLoadableActivity<Dm> {
    /**
     * Fetches one page of received messages; loadPrevious picks paging backward from maxId instead
     * of forward from sinceId.
     */
    private class GetDmsTask extends IxlerelAsyncTask<Void, Void, ModelList<Dm>> {
        private boolean loadPrevious = false;
        private Exception reason;

        public GetDmsTask(boolean loadPrevious) {
            this.loadPrevious = loadPrevious;
        }

        @Override
        protected ModelList<Dm> doInBackground(Void... params) {
            // Stays null when the call throws; reason then holds the exception so onPostExecute
            // shows it instead of using the result.
            ModelList<Dm> result = null;
            try {
                Ixlerel ixlerel = ((IxlerelD) getApplication()).getIxlerel();
                if (loadPrevious) {
                    result = ixlerel.getReceivedDms(new BasicNameValuePair("max_id", maxId));
                } else {
                    result = ixlerel.getReceivedDms(new BasicNameValuePair("since_id", sinceId));
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.reason = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ModelList<Dm> result) {
            super.onPostExecute(result);

            // Clears the busy indicators set in onPreExecute whether or not the fetch failed.
            setProgressBarIndeterminateVisibility(false);
            ensureTitle(true);

            if (reason != null) {
                Toast.makeText(DmListActivity.this, reason.getMessage(), Constants.TOAST_DELAY).show();
            } else {
                // Passes loadPrevious along so the page is handled as older messages (max_id) or
                // newer ones (since_id).
                putsListInAdapter(result, loadPrevious);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ensureTitle(false);
            setProgressBarIndeterminateVisibility(true);
            setLoadingView();
        }

    }

    /**
     * The single fetch shared by refresh and loadPrevious; onStop cancels it.
     */
    private AsyncTask<Void, Void, ModelList<Dm>> task;

    @Override
    protected BaseAdapter getSectionAdapter(ModelList<Dm> elements) {
        return new DmListAdapter(this, elements);
    }

    @Override
    protected int getDisplayTitle() {
        return R.string.tab_dm;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case REPLY: {
            Intent replyIntent = new Intent(this, SendDmActivity.class);
            replyIntent.putExtra(SendDmActivity.SEND_TO_KEY, selectedElement.getSender());
            startActivity(replyIntent);
            break;
        }
        default:
            break;
        }
        // Every item is reported as handled, including unknown ids.
        return true;
    }

    private static final int REPLY = 1;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo theInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Remembers the pressed message so onContextItemSelected can read its sender after the
        // menu closes.
        selectedElement = (Dm) getListView().getAdapter().getItem(theInfo.position);

        menu.add(0, REPLY, 0, this.getString(R.string.menu_reply));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    protected void loadPrevious(TaskStep taskStep) {
        // Starts a new fetch only when none exists, the last one finished, or the running one is
        // cancelled; cancel(true) is only reached for an unfinished task, and if it returns false
        // and the task is not cancelled, the request is dropped.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.cancel(true)
                || task.isCancelled()) {
            // The post step is attached only on this path; refresh starts its task without one.
            task = new GetDmsTask(true).addPostStep(taskStep).execute();
        }
    }

    @Override
    public void refresh() {
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED || task.cancel(true)
                || task.isCancelled()) {
            task = new GetDmsTask(false).execute();
        }
    }

    @Override
    protected void storeSinceId(IxlerelListAdapter<Dm> adapter) {
        super.storeSinceId(adapter);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Runs after super so the sinceId it has just updated is the value written under the DM
        // key.
        Preferences.storeSinceDmId(editor, sinceId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (task != null) {
            // cancel(true) may interrupt the running request, and a cancelled AsyncTask skips
            // onPostExecute, so the stopped screen gets no result.
            task.cancel(true);
        }
    }
}
