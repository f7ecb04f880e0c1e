/*
 * Composes and sends a direct message to the User passed in the launching intent. onCreate reads
 * the recipient and titles the screen with its screen name. say checks the text field and starts
 * SayTask, which sends on a background thread and then toasts success and closes the activity.
 */
package com.ixlerel.android;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.model.User;

public class SendDmActivity extends IxlerelActivity {

    public static final String SEND_TO_KEY = "SEND_TO";

    private EditText textView;

    private User sendTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_dm);

        // The extra is optional; with no recipient the title keeps its layout text and sendDm
        // receives a null id.
        Object o = getIntent().getSerializableExtra(SEND_TO_KEY);
        if (o != null) {
            sendTo = (User) o;
            TextView tv = (TextView) findViewById(R.id.send_dm_title);
            tv.setText(String.format("向%s发送悄悄话", sendTo.getScreenName()));
        }

        textView = (EditText) findViewById(R.id.send_dm_text);
    }

    public void say(View v) {
        // Only an empty string is rejected; text made only of spaces is still sent.
        if (TextUtils.isEmpty(textView.getText().toString())) {
            Toast.makeText(this, R.string.say_say_text_empty, Constants.TOAST_DELAY).show();
        } else {
            new SayTask().execute();
        }
    }

    private class SayTask extends IxlerelBetterAsyncTask<Void, Void, Void> {

        public SayTask() {
            super(SendDmActivity.this);
        }

        @Override
        protected void after(Void result) {
            Toast.makeText(getContext(), R.string.say_say_success, Constants.TOAST_DELAY).show();
            SendDmActivity.this.finish();
        }

        /**
         * Runs off the UI thread and turns the recipient's id into a string, or passes null when
         * no User came with the intent.
         */
        @Override
        protected Void doCheckedInBackground(Void... params) throws Exception {
            ((IxlerelD) SendDmActivity.this.getApplication()).getIxlerel()
                    .sendDm(textView.getText().toString(), sendTo == null ? null : String.valueOf(sendTo.getId()));
            return null;
        }

    }

}
