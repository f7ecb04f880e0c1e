package com.ixlerel.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.ixlerel.Ixlerel;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Base of the app's tests: the app runs under Robolectric against the stub API server, with
 * AsyncTask work run inline and finished by {@link #idle()}. Each test registers its own users.
 */
@RunWith(IxlerelTestRunner.class)
public abstract class AppTestCase {
	public static final String PASSWORD = "secret";
	private static int users;

	protected IxlerelD app;

	@Before
	public void setUpApp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = (IxlerelD) RuntimeEnvironment.getApplication();
	}

	/** Registers a new user on the stub server. */
	protected static User register(String prefix) {
		String name = prefix + (++users) + "_" + (System.nanoTime() % 100000);
		return new Ixlerel().register(name, name, PASSWORD, name + "@example.com");
	}

	/** A client signed in as the user, for setting up data the way another device would. */
	protected static Ixlerel clientOf(User user) {
		Ixlerel ixlerel = new Ixlerel();
		ixlerel.authenticate(user.getScreenName(), PASSWORD);
		return ixlerel;
	}

	/** Signs the user in on the app as LoginActivity does. */
	protected User signIn(User user) {
		Preferences.loginUser(app.getIxlerel(), user.getScreenName(), PASSWORD,
				PreferenceManager.getDefaultSharedPreferences(app).edit());
		return user;
	}

	/** Runs what is queued on the main thread, e.g. onPostExecute of finished tasks. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pass-through shadows for @Config(shadows = ...): the real TabActivity/TabHost code runs, so
	 * the tabs' activities are really started.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** API 34+ asks SdkSandboxActivityAuthority, which Robolectric does not provide. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
