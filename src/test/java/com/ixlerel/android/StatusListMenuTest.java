/*
 * Tests the friends tab's context menu by calling the list activity's menu callbacks directly. The
 * @Before setup has me follow friend, then friend posts and then me posts, so my status is list
 * position 1 and friend's position 2, under the refresh header. select builds the row's menu,
 * picks an item by id, idles, and returns the latest toast; item 1 fast forwards, 2 forwards, 3
 * toggles like, 4 replies and 5 deletes. Each test checks the toast and the list against the
 * server's state.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.ixlerel.android.operation.StatusOperations;
import com.ixlerel.exceptions.IxlerelException;
import com.ixlerel.model.Status;
import com.ixlerel.model.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The friends list's context menu; row 1 is my status, row 2 a followed user's. */
@Config(shadows = {AppTestCase.RealActivityGroup.class, AppTestCase.RealTabActivity.class, AppTestCase.RealTabHost.class,
		AppTestCase.RealTabSpec.class, AppTestCase.NoSdkSandbox.class})
public class StatusListMenuTest extends AppTestCase {
	private User me, friend;
	private Status theirs, mine;
	private StatusListActivity list;

	@Before
	public void openFriendsTab() {
		me = signIn(register("me"));
		friend = register("friend");
		clientOf(me).follow(friend.getId());
		theirs = TimelineTest.say(friend, "theirs");
		mine = TimelineTest.say(me, "mine");
		// The friends tab's list activity, fetched from MainActivity's local activity manager by
		// tag.
		list = TimelineTest.tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "friends");
	}

	/** The menu of the row at the list position (the refresh header is position 0). */
	private ContextMenu menu(int position) {
		// The framework's menu builder gives a concrete ContextMenu the activity can fill.
		ContextMenu menu = new ContextMenuBuilder(list);
		// The menu info carries only the list position; the view is null and the id 0.
		list.onCreateContextMenu(menu, list.getListView(), new AdapterView.AdapterContextMenuInfo(null, position, 0));
		return menu;
	}

	/** Selects the item of the row's menu; returns the toast shown. */
	private String select(int position, int item) {
		list.onContextItemSelected(menu(position).findItem(item));
		// Idling lets the operation the item started finish and post its toast.
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void fastForwardForwardsWithoutComment() {
		// Fast forwarding friend's status puts a forward with the default text "转发" at the top of
		// my friends timeline.
		assertEquals(app.getString(R.string.forward_success), select(2, 1));
		Status forward = clientOf(me).getFriendsTimeline().get(0);
		assertEquals(theirs.getId(), forward.getForwardedStatus().getId());
		assertEquals("转发", forward.getText());
	}

	@Test
	public void forwardAndReplyOpenTheirScreensWithTheStatus() {
		select(2, 2);
		// The started intents are read from the application's shadow, where the list's starts are
		// recorded.
		Intent forward = shadowOf(app).getNextStartedActivity();
		assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals(theirs.getId(), ((Status) forward.getSerializableExtra(ForwardActivity.FORWARD_TO_KEY)).getId());
		select(2, 4);
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(SayActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals(theirs.getId(), ((Status) reply.getSerializableExtra(SayActivity.REPLY_TO_KEY)).getId());
	}

	@Test
	public void likeAndUnlikeFlipTheLabelAndTheServerState() {
		// The item 3 title is rebuilt from the row's liked state on each menu call, so it reads
		// like, then unlike, then like again.
		assertEquals(app.getString(R.string.menu_like), menu(2).findItem(3).getTitle());
		assertEquals(app.getString(R.string.like_success), select(2, 3));
		assertTrue(clientOf(me).show(theirs.getId()).isLiked());
		assertEquals(app.getString(R.string.menu_unlike), menu(2).findItem(3).getTitle());
		assertEquals(app.getString(R.string.unlike_success), select(2, 3));
		assertFalse(clientOf(me).show(theirs.getId()).isLiked());
		assertEquals(app.getString(R.string.menu_like), menu(2).findItem(3).getTitle());
	}

	@Test
	public void deleteIsOfferedOnOwnStatusesOnlyAndTakesThemOffTheList() {
		// Friend's row offers no delete item.
		assertNull(menu(2).findItem(5));
		assertEquals(app.getString(R.string.delete_status_success), select(1, 5));
		// After deleting my row, both the list and the server's timeline hold only friend's
		// status.
		assertEquals(TimelineTest.ids(theirs), TimelineTest.ids(list));
		assertEquals(TimelineTest.ids(theirs), TimelineTest.ids(clientOf(me).getFriendsTimeline().toArray(new Status[0])));
		// the server holds the same rule
		try {
			// Running the delete operation directly skips the menu's check, so the server must
			// refuse with its own message.
			new StatusOperations.DeleteStatusOperation(list, theirs).execute(app.getIxlerel());
			fail();
		} catch (IxlerelException e) {
			assertEquals("只能删除自己的动态", e.getMessage());
		}
	}

	@Test
	public void aFailedOperationShowsTheServerMessageAndChangesNothing() {
		// The status is deleted on the server while the list still shows it.
		clientOf(friend).deleteStatus(theirs.getId());
		// The like fails with the server's message; the label stays "like" and the list keeps both
		// rows.
		assertEquals("动态不存在", select(2, 3));
		assertEquals(app.getString(R.string.menu_like), menu(2).findItem(3).getTitle());
		assertEquals(TimelineTest.ids(mine, theirs), TimelineTest.ids(list));
	}
}
