/*
 * Polls in the background for unread counts and posts one notification for each kind that has new
 * items. onCreate starts a Timer whose task calls ping once per interval. ping reads the stored
 * since ids and ping items each time, so changes to them apply from the next ping. The interval is
 * read only when the service is created. showNotification is shared with CheckUpdateService.
 */
package com.ixlerel.renjiand.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.MainActivity;
import com.ixlerel.android.R;
import com.ixlerel.model.Unread;
import com.ixlerel.renjiand.preference.Preferences;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every ping interval asks for the unread counts since the stored ids and notifies the kinds the
 * ping items allow; stopping the service ends the pings.
 */
public class PingService extends Service {
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		long interval = Preferences.getPingInterval(PreferenceManager.getDefaultSharedPreferences(this));
		// The first ping runs one interval after creation rather than at once, and every ping runs
		// on the Timer's own thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				ping();
			}
		}, interval, interval);
	}

	@Override
	public void onDestroy() {
		// Stops the pending and repeating pings; a cancelled Timer cannot schedule again.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started and stopped, never bound.
		return null;
	}

	private void ping() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			Unread unread = ((IxlerelD) getApplication()).getIxlerel().unread(Preferences.getSinceDmId(prefs),
					Preferences.getSinceMentionId(prefs), Preferences.getSinceFtId(prefs));
			String items = Preferences.getPingItems(prefs);
			// A substring test: the default "ft,mt,dm" enables all three kinds.
			if (items.contains("ft"))
				notifyUnread(R.id.app_notification_ft_id, unread.getFtCount(), "条新动态", 0);
			if (items.contains("mt"))
				notifyUnread(R.id.app_notification_mt_id, unread.getMentionCount(), "条新提及", 1);
			if (items.contains("dm"))
				notifyUnread(R.id.app_notification_dm_id, unread.getDmCount(), "条新悄悄话", 3);
		} catch (RuntimeException e) {
			// the next ping tries again
			Log.w(Constants.LOG_TAG, e);
		}
	}

	/**
	 * When count is positive, a notification opening MainActivity on the given tab.
	 */
	private void notifyUnread(int id, int count, String what, int tab) {
		// A count of zero posts nothing and leaves any earlier notification with that id in place.
		if (count > 0) {
			showNotification(this, id, "你有" + count + what, new Intent(this, MainActivity.class).putExtra(Constants.INIT_TAB, tab));
		}
	}

	/**
	 * Posts (or replaces) notification id, which opens intent when touched.
	 */
	static void showNotification(Context ctx, int id, String text, Intent intent) {
		// The id is also the PendingIntent request code, so each kind keeps its own intent, and
		// FLAG_UPDATE_CURRENT writes the new extras, such as the tab, into it.
		Notification notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon)
				.setContentTitle(ctx.getString(R.string.app_name)).setContentText(text).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(ctx, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		((NotificationManager) ctx.getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
	}
}
