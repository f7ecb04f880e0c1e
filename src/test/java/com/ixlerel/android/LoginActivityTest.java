/*
 * Checks LoginActivity's three outcomes. Good credentials store the username and password and
 * start MainActivity; an empty username sets a field error and sends no request; a wrong password
 * shows the login-failed dialog. loginWith clears the default preferences first, so stored
 * credentials from earlier tests cannot sign anyone in. It then fills both fields, presses login
 * and idles, so the login task's result has been delivered before any assertion.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlerel.exceptions.IxlerelCredentialException;
import com.ixlerel.model.Account;
import com.ixlerel.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestCase {

	private LoginActivity loginWith(String username, String password) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(username);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.login(activity.findViewById(R.id.login_button));
		idle();
		return activity;
	}

	@Test
	public void goodCredentialsOpenMainActivityAndAreStored() {
		User user = register("login");
		LoginActivity activity = loginWith(user.getScreenName(), PASSWORD);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Account.currentUser is a static field that a successful login sets to the server's user.
		assertEquals(user.getId(), Account.currentUser.getId());
		assertEquals(user.getScreenName(), PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.PREF_USERNAME, null));
		assertEquals(PASSWORD, PreferenceManager.getDefaultSharedPreferences(app).getString(Constants.PREF_PASSWORD, null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyUsernameSetsTheFieldErrorAndSendsNothing() {
		// The empty username is rejected before any request, so there is no next activity and no
		// dialog to find.
		LoginActivity activity = loginWith("", PASSWORD);

		assertEquals(app.getString(R.string.username_empty), ((TextView) activity.findViewById(R.id.username)).getError().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void wrongPasswordShowsTheLoginFailedDialog() {
		User user = register("login");
		// currentUser is static and may be left set by an earlier test. Clearing it makes the
		// later null check prove that the failed login set nothing.
		Account.currentUser = null;
		LoginActivity activity = loginWith(user.getScreenName(), "wrong");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(app.getString(R.string.login_fail_title), shadowOf(dialog).getTitle().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(Account.currentUser);
		// The dialog shows the message of a new IxlerelCredentialException, which is what the
		// server's refusal is turned into.
		assertEquals(new IxlerelCredentialException().getMessage(), shadowOf(dialog).getMessage().toString());

		// a refusal that arrives after the screen turned shows on the new screen
		ActivityController<LoginActivity> turned = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) turned.get().findViewById(R.id.username)).setText(user.getScreenName());
		((EditText) turned.get().findViewById(R.id.password)).setText("wrong");
		// Login starts, but recreate() runs before idle(). The refusal therefore arrives only
		// after the screen has been rebuilt, and the dialog must be attached to the new instance
		// that turned.get() returns.
		turned.get().login(null);
		turned.recreate();
		idle();
		assertSame(turned.get(), ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}
}
