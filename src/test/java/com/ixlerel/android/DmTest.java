/*
 * Exercises the app's direct-message screens against the stub server: DmListActivity's first load,
 * paging, refresh and reply menu, and SendDmActivity's local empty check, server error and
 * successful send. Messages are created through send(), which uses a separate client signed in as
 * the sender, while the app itself is signed in as the receiver. Each action is followed by idle()
 * so that finished task results reach the list before rows are read through row().
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.model.Dm;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DmTest extends AppTestCase {

	/**
	 * Asks the adapter for a fresh view of the position, with no recycled view, and reads one
	 * child's text. Position 0 is the header that the refresh test clicks, so the newest message
	 * is always at position 1.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Sends from the sender's own client, as another device would, addressed by the receiver's id
	 * as a string. The returned Dm lets tests compare its id with the stored since id.
	 */
	private static Dm send(User from, User to, String text) {
		return clientOf(from).sendDm(text, String.valueOf(to.getId()));
	}

	@Test
	public void dmTabPagesRefreshesAndRepliesToTheSender() {
		// 21 messages is one more than the first load shows: the count of 21 is the header plus 20
		// messages, with m20 newest at position 1 and m0 left for the next page.
		User me = register("dm"), bob = register("bob");
		Dm newest = null;
		for (int i = 0; i < 21; i++)
			newest = send(bob, me, "m" + i);
		signIn(me);
		DmListActivity activity = Robolectric.buildActivity(DmListActivity.class).setup().get();
		idle();
		ListView list = activity.getListView();
		assertEquals(21, list.getCount());
		assertEquals(bob.getScreenName() + "|m20", row(list, 1, R.id.dm_user_name) + "|" + row(list, 1, R.id.dm_text_view));
		assertFalse(row(list, 1, R.id.dm_date).isEmpty());
		// After the load, the stored since-DM id is the id of the newest message received.
		assertEquals(String.valueOf(newest.getId()), Preferences.getSinceDmId(PreferenceManager.getDefaultSharedPreferences(app)));

		// Selecting the last row, position 20, loads the next page: the count becomes 22 and m0
		// lands at the bottom, position 21.
		list.setSelection(20);
		idle();
		assertEquals(22, list.getCount());
		assertEquals("m0", row(list, 21, R.id.dm_text_view));

		// Clicking the header at position 0 refreshes: the new message goes to the top, the count
		// becomes 23, and the since id moves to it.
		newest = send(bob, me, "new");
		shadowOf(list).getHeaderViews().get(0).performClick();
		idle();
		assertEquals(23, list.getCount());
		assertEquals("new", row(list, 1, R.id.dm_text_view));
		assertEquals(String.valueOf(newest.getId()), Preferences.getSinceDmId(PreferenceManager.getDefaultSharedPreferences(app)));

		// The menu is built for position 1, which is bob's message; its first item must start
		// SendDmActivity with bob as the recipient.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
		activity.onContextItemSelected(menu.getItem(0));
		Intent reply = shadowOf(activity).getNextStartedActivity();
		assertEquals(SendDmActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(bob.getId(), ((User) reply.getSerializableExtra(SendDmActivity.SEND_TO_KEY)).getId());
	}

	/**
	 * Opens the screen with the recipient under SEND_TO_KEY, types the text and presses say with
	 * no view. The idle() makes the send task's toast and finish happen before the caller checks
	 * them.
	 */
	private SendDmActivity sendDmActivity(User to, String text) {
		Intent intent = new Intent(app, SendDmActivity.class).putExtra(SendDmActivity.SEND_TO_KEY, to);
		SendDmActivity activity = Robolectric.buildActivity(SendDmActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.send_dm_text)).setText(text);
		activity.say(null);
		idle();
		return activity;
	}

	@Test
	public void sendDmStoresTheMessageForTheReceiver() {
		User me = signIn(register("dm")), bob = register("bob");
		SendDmActivity activity = sendDmActivity(bob, "");
		assertTrue(((TextView) activity.findViewById(R.id.send_dm_title)).getText().toString().contains(bob.getScreenName()));
		assertEquals(app.getString(R.string.say_say_text_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// The count of 2 on bob's list is the header plus the one message.
		activity = sendDmActivity(bob, "你好");
		assertEquals(app.getString(R.string.say_say_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		signIn(bob);
		ListView list = Robolectric.buildActivity(DmListActivity.class).setup().get().getListView();
		idle();
		assertEquals(2, list.getCount());
		assertEquals(me.getScreenName() + "|你好", row(list, 1, R.id.dm_user_name) + "|" + row(list, 1, R.id.dm_text_view));
	}

	@Test
	public void sendDmShowsTheServerErrorAndStays() {
		signIn(register("dm"));
		User bob = register("bob");
		// Whitespace is not caught by the local empty check, so it reaches the server, which
		// refuses it. The toast shows the server's own message, and bob receives nothing.
		SendDmActivity activity = sendDmActivity(bob, "   ");
		assertEquals("悄悄话不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(clientOf(bob).getReceivedDms().isEmpty());
	}
}
