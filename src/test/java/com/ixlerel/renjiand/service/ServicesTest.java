/*
 * Tests the background services: the ping service's notifications for unread friends statuses,
 * mentions and DMs, and the update check's notification. unread registers a signed-in user with
 * one of each unread kind; pingUntilDm sets a 50 ms interval, has the app start the ping service,
 * builds the service from the recorded intent, polls for the DM notification, then destroys the
 * service and requires its new Timer threads to end. The update test reads the service start the
 * app queued on startup.
 */
package com.ixlerel.renjiand.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.AppTestCase;
import com.ixlerel.android.Constants;
import com.ixlerel.android.MainActivity;
import com.ixlerel.android.R;
import com.ixlerel.model.Status;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

public class ServicesTest extends AppTestCase {

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The signed-in user follows a friend, who mentions them in a status and sends them a DM. */
	private Status unread() {
		User me = signIn(register("me")), friend = register("friend");
		clientOf(me).follow(friend.getId());
		Status status = clientOf(friend).say("hi @" + me.getScreenName(), null, null, null);
		clientOf(friend).sendDm("hi", me.getScreenName());
		return status;
	}

	/**
	 * Starts the pings as the app does, every 50 ms, until the DM notification (the last kind a
	 * ping posts) shows or 10 s pass; then stops them, and their timer thread must end.
	 */
	private ShadowNotificationManager pingUntilDm() throws Exception {
		// commit writes the interval at once, so the service reads 50 ms when it starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_ping_interval", "50").commit();
		// Earlier recorded service starts are cleared, so the next one is the ping service's.
		shadowOf(app).clearStartedServices();
		app.restartIxlerelSerivceIfNeeded(false);
		// The thread snapshot separates the timer threads the service starts from threads that
		// already existed.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ServiceController<PingService> service = Robolectric.buildService(PingService.class, shadowOf(app).getNextStartedService()).create();
		// 200 rounds of 50 ms give the 10 s limit.
		for (int i = 0; i < 200 && notifications().getNotification(R.id.app_notification_dm_id) == null; i++)
			Thread.sleep(50);
		service.destroy();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Timer")) {
				t.join(5000);
				assertFalse(t.isAlive());
			}
		return notifications();
	}

	@Test
	public void pingsNotifyEachUnreadKindOpeningItsTab() throws Exception {
		unread();
		ShadowNotificationManager notifications = pingUntilDm();
		int[] ids = { R.id.app_notification_ft_id, R.id.app_notification_mt_id, R.id.app_notification_dm_id };
		// Friends opens tab 0, mentions tab 1 and DMs tab 3.
		int[] tabs = { 0, 1, 3 };
		for (int i = 0; i < 3; i++) {
			Intent tap = shadowOf(notifications.getNotification(ids[i]).contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
			assertEquals(tabs[i], tap.getIntExtra(Constants.INIT_TAB, -1));
		}
	}

	@Test
	public void onlyAllowedKindsUnreadSinceTheStoredIdsNotify() throws Exception {
		Status seen = unread();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The stored friends since id equals the friend's status, so the friends timeline has
		// nothing unread.
		Preferences.storeSinceFtId(prefs.edit(), seen.getId().toString());
		// Only ft and dm may notify: mentions are turned off and ft has nothing new, so only the
		// DM notification remains.
		prefs.edit().putString("prefs_ping_items", "ft,dm").commit();
		ShadowNotificationManager notifications = pingUntilDm();
		assertEquals(1, notifications.size());
		assertNotNull(notifications.getNotification(R.id.app_notification_dm_id));
	}

	@Test
	public void newerVersionNotifiesItsDownloadLinkThenStops() throws Exception {
		// The app queued the update check when it started.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(CheckUpdateService.class.getName(), started.getComponent().getClassName());
		CheckUpdateService service = Robolectric.buildService(CheckUpdateService.class, started).create().startCommand(0, 1).get();
		for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++)
			Thread.sleep(50);

		Intent tap = shadowOf(notifications().getNotification(R.id.app_notification_update).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		// The notification opens the download URL the server reports for the update.
		assertEquals(new Ixlerel().getUpdateInfo().getUrl(), tap.getDataString());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void versionsCompareNumberByNumber() {
		// "9.9" is expected to be newer than the current version.
		assertTrue(CheckUpdateService.isNewer("9.9", Constants.CURRENT_VERSION));
		// Parts compare as numbers: 10 > 9, so "1.10" is newer than "1.9".
		assertTrue(CheckUpdateService.isNewer("1.10", "1.9"));
		assertTrue(CheckUpdateService.isNewer("1.0.1", "1.0"));
		assertFalse(CheckUpdateService.isNewer("1.0", "1.0"));
		// "1" is not newer than "1.0", and equal versions are not newer.
		assertFalse(CheckUpdateService.isNewer("1", "1.0"));
		assertFalse(CheckUpdateService.isNewer("0.9", "1.0"));
	}
}
