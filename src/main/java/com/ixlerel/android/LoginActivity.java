/*
 * Signs the user in, either automatically from saved credentials or from the form, by running a
 * login task that stores the account through Preferences and then opens MainActivity. A TaskHolder
 * keeps the running task across configuration changes: onCreate either reattaches the retained
 * holder to the new activity or creates a new one and tries the saved login. Empty fields are
 * caught before any task starts by throwing a private exception that login(View) swallows.
 */
package com.ixlerel.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.activity.RegisterActivity;
import com.ixlerel.android.activity.IxlerelActivity;
import com.ixlerel.android.utils.Strings;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.renjiand.preference.Preferences;

public class LoginActivity extends IxlerelActivity {
    /**
     * Used only to unwind out of login(View) once the first empty field has been flagged.
     */
    private static class TextFieldInvalidException extends RuntimeException {
    }

    private class LoginTask extends IxlerelBetterAsyncTask<String, Void, Void> {
        public LoginTask(IxlerelActivity activity) {
            super(activity);
            // Shows a progress dialog, whose text onCreate sets through setProgressDialogMsg.
            useProgressDialog();
        }

        @Override
        protected void after(Void result) {
            // Asks the application to restart its service if needed before opening the main
            // screen; finish keeps the login screen off the back stack.
            IxlerelD.get(LoginActivity.this).restartIxlerelSerivceIfNeeded(false);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            LoginActivity.this.finish();
        }

        @Override
        protected Void doCheckedInBackground(String... usernameAndPassword) throws Exception {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
            Ixlerel ixlerel = ((IxlerelD) getApplication()).getIxlerel();
            // Index 0 is the username and 1 the password, the order login(String, String) passes
            // to execute.
            Preferences.loginUser(ixlerel, usernameAndPassword[0], usernameAndPassword[1], prefs.edit());
            return null;
        }
        
        @Override
        protected void handleError(Exception error) {
            // Shown on the activity the task is attached to now, a new one after a configuration
            // change.
            new AlertDialog.Builder(getContext()).setTitle(LoginActivity.this.getString(R.string.login_fail_title))
            .setMessage(error.getMessage())
            .setNegativeButton(LoginActivity.this.getString(R.string.login_fail_btn_text), null)
            .setCancelable(false)
            .show();
            ((LoginActivity) getContext()).usernameText.requestFocus();
        }
    }

    private EditText usernameText;

    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setProgressDialogMsg(getString(R.string.on_load_content));

        // Non-null only when the activity is being recreated, in which case it is the object the
        // previous instance retained.
        Object retained = getLastNonConfigurationInstance();

        // Must run before either branch, since tryLoginFromPreferences and the task's error
        // handler both use the text fields.
        ensureUi();

        if (retained != null && retained instanceof TaskHolder) {
            taskHolder = (TaskHolder) retained;
            taskHolder.setActivityForTask(this);
        } else {
            taskHolder = new TaskHolder();
            // Only a fresh start logs in automatically; a recreated activity keeps the task it
            // already had and starts no second login.
            tryLoginFromPreferences();
        }
    }

    private void ensureUi() {
        usernameText = (EditText) findViewById(R.id.username);
        passwordText = (EditText) findViewById(R.id.password);

        TextView register = (TextView) findViewById(R.id.login_text_c);
        // The link markup is only for display; the click listener below opens RegisterActivity
        // inside the app instead of following the URL.
        register.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", getString(R.string.register_url),
                getString(R.string.register))));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        // Any editor action on the password field, such as Done, submits the form; returning true
        // consumes it.
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                login(v);
                return true;
            }
        });
    }

    private void tryLoginFromPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing values become empty strings, so the fields can be filled and tested without null
        // checks.
        String username = Strings.defaultString(Preferences.getUsername(prefs), "");
        String password = Strings.defaultString(Preferences.getPassword(prefs), "");
        usernameText.setText(username);
        passwordText.setText(password);

        // Logs in automatically only when both values were saved; otherwise the form is just left
        // filled.
        if (Strings.isNotEmpty(username) && Strings.isNotEmpty(password)) {
            LoginActivity.this.login(username, password);
        }
    }

    public void login(View button) {
        try {
            // Checks in order and stops at the first empty field, so with both empty only the
            // username shows an error.
            textErrorIfEmpty(usernameText, R.string.username_empty);
            textErrorIfEmpty(passwordText, R.string.password_empty);

            login(usernameText.getText().toString(), passwordText.getText().toString());
        } catch (TextFieldInvalidException e) {
        }
    }

    private void textErrorIfEmpty(TextView view, int msgId) {
        if (TextUtils.isEmpty(view.getText().toString())) {
            view.setError(getString(msgId));
            view.requestFocus();
            throw new TextFieldInvalidException();
        }
    }

    private void login(String username, String password) {
        LoginTask loginTask = new LoginTask(this);
        // Registered with the holder before execute so a recreated activity can take over the task
        // while it runs.
        this.taskHolder.setTask(loginTask);
        loginTask.execute(username, password);
    }

    public void register(View button) {
        // Opens the registration page in whatever app handles the URL, unlike the link text, which
        // opens RegisterActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.register_url)));
        startActivity(intent);
    }
}
