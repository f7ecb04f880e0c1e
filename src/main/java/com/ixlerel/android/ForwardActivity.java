/*
 * Lets the user forward a status with added text: the status arrives as a serializable intent
 * extra, the button starts a background task that sends it with the typed text, and once that
 * finishes a toast is shown and the screen closes.
 */
package com.ixlerel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;

import java.io.Serializable;

public class ForwardActivity extends IxlerelActivity implements View.OnClickListener {

    /**
     * Reads forwardTo and the text field from the enclosing activity at the time it runs, not when
     * it is created.
     */
    private class ForwardTask extends IxlerelBetterAsyncTask<Void, Void, Void> {
        public ForwardTask() {
            super(ForwardActivity.this);
        }

        @Override
        protected Void doCheckedInBackground(Void... params) throws Exception {
            Ixlerel ixlerel = ((IxlerelD) getApplication()).getIxlerel();
            ixlerel.forward(forwardTo.getId(), textView.getText().toString());
            return null;
        }

        @Override
        protected void after(Void result) {
            Toast.makeText(getContext(), R.string.forward_success, Constants.TOAST_DELAY).show();
            ForwardActivity.this.finish();
        }
    }

    public static final String FORWARD_TO_KEY = "forward_to";

    private com.ixlerel.model.Status forwardTo;

    private EditText textView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.forward);

        // If the extra is missing, forwardTo stays null.
        Serializable forwardToObj = getIntent().getSerializableExtra(FORWARD_TO_KEY);
        if (forwardToObj != null) {
            this.forwardTo = (com.ixlerel.model.Status) forwardToObj;
        }

        this.textView = (EditText) findViewById(R.id.forward_text);

        Button forwardBtn = (Button) findViewById(R.id.forward_forward_button);
        forwardBtn.setOnClickListener(this);
    }

    public void say(View view) {
        // The task is kept in runningTask, a field of the base activity.
        this.runningTask = new ForwardTask().execute();
    }

    public void onClick(View view) {
        say(view);
    }

    /**
     * Launcher that packs the status under FORWARD_TO_KEY, the key onCreate reads back.
     */
    public static void show(Activity activity, com.ixlerel.model.Status statuses) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra(ForwardActivity.FORWARD_TO_KEY, statuses);
        activity.startActivity(intent);
    }
}
