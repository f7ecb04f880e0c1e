/*
 * Registration screen that checks the required fields and then runs RegisterTask in the background
 * to create the account and store the login. The task is kept in the inherited TaskHolder, so
 * after a configuration change the new instance gets it from getLastNonConfigurationInstance and
 * reattaches itself. On success the main screen opens and this one closes; on failure a dialog
 * shows the server's message.
 */
package com.ixlerel.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.MainActivity;
import com.ixlerel.android.R;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.utils.task.IxlerelBetterAsyncTask;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

public class RegisterActivity extends IxlerelActivity {
	private EditText usernameText;
	private EditText nameText;
	private EditText passwordText;
	private EditText emailText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		this.setProgressDialogMsg(getString(R.string.on_load_content));
		
		// ensureUi runs before the task is reattached, so callbacks that reach this instance find
		// its fields set, such as handleError focusing the username field.
		final Object obj = this.getLastNonConfigurationInstance();
        ensureUi();
        // Any other retained object, or none, gets a fresh empty holder.
        if (obj != null && obj instanceof IxlerelActivity.TaskHolder) {
            this.taskHolder = (IxlerelActivity.TaskHolder) obj;
            this.taskHolder.setActivityForTask(this);
        } else {
            this.taskHolder = new IxlerelActivity.TaskHolder();
        }
	}
	
	public void register(View button) {
		// Checks stop at the first empty field: with both empty, only the username gets the error
		// and focus, and doRegister is not reached. Nickname and email may be blank.
		try {
			textErrorIfEmpty(this.usernameText, R.string.username_empty);
			textErrorIfEmpty(this.passwordText, R.string.password_empty);
			doRegister();
		} catch (TextFieldInvalidException e) {}
	}
	
	private void doRegister() {
		RegisterTask task = new RegisterTask(this);
		// Kept in the holder so onRetainNonConfigurationInstance can pass it to the next instance.
		taskHolder.setTask(task);
		task.execute();
	}

	private void ensureUi() {
		this.usernameText = findEditText(R.id.register_username);
		this.nameText = findEditText(R.id.register_nickname);
		this.passwordText = findEditText(R.id.register_password);
		this.emailText = findEditText(R.id.register_email);
	}
	
	private EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}
	
	private void textErrorIfEmpty(TextView view, int msgId) {
		if (TextUtils.isEmpty(view.getText().toString())) {
			view.setError(getString(msgId));
			view.requestFocus();
			// Thrown only to abort register's sequence; register catches it silently because the
			// error already shows on the field.
			throw new TextFieldInvalidException();
		}
	}

	private static class TextFieldInvalidException extends RuntimeException {
	}
	
	private class RegisterTask extends IxlerelBetterAsyncTask<Void, Void, User> {
		public RegisterTask(IxlerelActivity context) {
			super(context);
			// Asks the base task to show the activity's progress dialog while it runs.
			useProgressDialog();
		}
		
		@Override
		protected void after(User result) {
			IxlerelD.get(RegisterActivity.this).restartIxlerelSerivceIfNeeded(false);
			
			Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
			RegisterActivity.this.startActivity(intent);
			
			// Finishes both the instance that created the task and the one it is attached to now;
			// they differ only after a configuration change.
			RegisterActivity.this.finish();
			getContext().finish();
		}

		@Override
		protected User doCheckedInBackground(Void... args) throws Exception {
			Ixlerel ixlerel = IxlerelD.get(RegisterActivity.this).getIxlerel();
			// Text is read on the background thread from the fields of the instance that created
			// the task. Once registration returns, the typed password is stored with the user in
			// the default shared preferences.
			User user = ixlerel.register(usernameText.getText().toString(), nameText.getText().toString(),
					passwordText.getText().toString(), emailText.getText().toString());
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this);
			Preferences.saveUserToPrefs(ixlerel, user, passwordText.getText().toString(),
					prefs.edit());
			return user;
		}

		/**
		 * Shows the server's message and moves focus back to the username for a retry, on the
		 * activity the task is attached to now (a new one after a configuration change).
		 */
		@Override
		protected void handleError(Exception error) {
			new AlertDialog.Builder(getContext())
    		.setTitle(getString(R.string.dlg_register_fail_title))
    		.setMessage(error.getMessage())
    		.setNegativeButton(getString(R.string.login_fail_btn_text), null)
    		.setCancelable(false)
    		.show();
			((RegisterActivity) getContext()).usernameText.requestFocus();
		}
	}
}
