/*
 * Runs the sign-in, registration and sign-out screens under Robolectric. Each test checks which
 * screen is started, what Account and the stored preferences hold afterwards, and which errors are
 * shown. Users come from the inherited register and signIn helpers and share the inherited
 * PASSWORD, and idle() is called after each action before its results are checked.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.TextView;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.activity.IxlerelPreferenceActivity;
import com.ixlerel.android.activity.RegisterActivity;
import com.ixlerel.model.Account;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.service.PingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends AppTestCase {

	/**
	 * The app's default shared preferences, where the credentials are stored.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Returns the class name of the next activity started by this activity; Robolectric removes
	 * that intent, so each call sees the following one.
	 */
	private static String next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void register(RegisterActivity activity, String username, String password) {
		((TextView) activity.findViewById(R.id.register_username)).setText(username);
		((TextView) activity.findViewById(R.id.register_password)).setText(password);
		activity.register(null);
		idle();
	}

	@Test
	public void storedAccountSignsInByItself() {
		// The credentials are stored before the login screen is built, so it signs in from them
		// without any input.
		User user = register("auto");
		prefs().edit().putString(Constants.PREF_USERNAME, user.getScreenName()).putString(Constants.PREF_PASSWORD, PASSWORD).commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		idle();

		assertEquals(MainActivity.class.getName(), next(activity));
		assertEquals(user.getId(), Account.currentUser.getId());
	}

	@Test
	public void registerLinkOpensRegistrationThatSignsTheNewUserIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_text_c).performClick();
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// A fresh name from new0 to new99999, so repeated runs are unlikely to hit a name that is
		// already taken.
		String name = "new" + System.nanoTime() % 100000;
		register(activity, name, PASSWORD);

		assertEquals(MainActivity.class.getName(), next(activity));
		assertEquals(name, Account.currentUser.getScreenName());
		assertEquals(name, prefs().getString(Constants.PREF_USERNAME, null));
		assertEquals(PASSWORD, prefs().getString(Constants.PREF_PASSWORD, null));
		// A separate Ixlerel signing in with the same credentials gets the same user id.
		assertEquals(Account.currentUser.getId(), new Ixlerel().authenticate(name, PASSWORD).getId());
	}

	@Test
	public void registrationStopsAtAnEmptyFieldAndShowsTheServerRefusal() {
		User taken = register("taken");
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// An empty field stops registration with an error on that field and no dialog.
		register(activity, "", PASSWORD);
		assertEquals(app.getString(R.string.username_empty), ((TextView) activity.findViewById(R.id.register_username)).getError().toString());
		register(activity, "x", "");
		assertEquals(app.getString(R.string.password_empty), ((TextView) activity.findViewById(R.id.register_password)).getError().toString());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A taken name is refused: the dialog shows the server's message and no screen is started.
		register(activity, taken.getScreenName(), PASSWORD);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dlg_register_fail_title), shadowOf(dialog).getTitle().toString());
		assertEquals("用户名已被占用", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// a refusal that arrives after the screen turned shows on the new screen
		ActivityController<RegisterActivity> turned = Robolectric.buildActivity(RegisterActivity.class).setup();
		((TextView) turned.get().findViewById(R.id.register_username)).setText(taken.getScreenName());
		((TextView) turned.get().findViewById(R.id.register_password)).setText(PASSWORD);
		turned.get().register(null);
		// Recreated before idle(), so the answer arrives only after the activity has been
		// replaced; turned.get() then returns the new instance.
		turned.recreate();
		idle();
		assertSame(turned.get(), ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	/**
	 * Builds the options menu and selects each item whose title matches the given string.
	 */
	private static void select(Activity activity, int title) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(activity.getString(title)))
				activity.onOptionsItemSelected(menu.getItem(i));
	}

	@Test
	public void menuOpensSettingsAndSayAndReloginSignsOut() {
		User user = signIn(register("menu"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		select(main, R.string.settings);
		assertEquals(IxlerelPreferenceActivity.class.getName(), next(main));
		select(main, R.string.say);
		assertEquals(SayActivity.class.getName(), next(main));

		// Relogin removes the stored password, clears Account, stops PingService and finishes the
		// main screen, then starts the login screen.
		select(main, R.string.relogin);
		assertNull(prefs().getString(Constants.PREF_PASSWORD, null));
		assertNull(Account.currentUser);
		assertNull(Account.password);
		assertEquals(PingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		idle();
		// The username is still stored, so the login screen fills it in, and with no password
		// stored it starts no screen on its own.
		assertEquals(user.getScreenName(), ((TextView) login.findViewById(R.id.username)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
