/*
 * Runs a supplied status operation against the application's client in the background behind a
 * progress dialog. Afterwards it shows that operation's own success message and lets the operation
 * react to completion.
 */
package com.ixlerel.renjiand.task;

import android.widget.Toast;

import com.ixlerel.android.Constants;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.operation.StatusOperations;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;

public class StatusOperationTask extends IxlerelBetterAsyncTask<Void, Void, Void> {
    private StatusOperations.StatusOperation operation;

    public StatusOperationTask(IxlerelActivity activity, StatusOperations.StatusOperation operation) {
        super(activity);
        this.operation = operation;
        this.useProgressDialog = true;
    }

    @Override
    protected Void doCheckedInBackground(Void... params) throws Exception {
        // The operation decides which remote call to make; this task only supplies the client held
        // by the application object.
        this.operation.execute(IxlerelD.get(this.getContext()).getIxlerel());
        return null;
    }
    @Override
    protected void after(Void result) {
        Toast.makeText(getContext(), this.operation.successStringId(), Constants.TOAST_DELAY).show();
        // The operation's own finish step runs after the toast, with the base class's after step
        // last.
        this.operation.onFinish();
        super.after(result);
    }
}
