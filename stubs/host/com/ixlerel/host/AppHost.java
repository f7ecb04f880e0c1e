/*
 * Stand-in for the Android host: starts the stub API server, lets Robolectric create IxlerelD,
 * launches the manifest's MAIN/LAUNCHER activity through its intent and prints what the screen
 * shows. Run it with the README's start command.
 */
package com.ixlerel.host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlerel.android.IxlerelTestRunner;
import com.ixlerel.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(IxlerelTestRunner.class)
public class AppHost {

	@Test
	public void launch() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		// Under Robolectric, tasks posted to the main looper wait until it is idled, unlike on a
		// device, where the looper runs them by itself.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("API server: http://127.0.0.1:" + ApiServer.shared().getPort() + "/v2");
		System.out.println("Screen: " + cls.getSimpleName() + " (" + activity.getTitle() + ")");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String hint = text.getHint() == null ? "" : " hint=" + text.getHint();
			System.out.println(indent + view.getClass().getSimpleName() + ": " + text.getText() + hint);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
		}
	}
}
