/*
 * Checks MainActivity's timeline tabs against statuses posted through the API, newest first. Each
 * tab's StatusListActivity is fetched by tag from the local activity manager, and its adapter's
 * item ids are compared with expected id lists. The tests cover tab titles, the stored since ids,
 * switching tabs with the INIT_TAB extra, the menu refresh, paging by Preferences.PAGE_COUNT, the
 * header refresh and recreation. The static helpers are also used by StatusListMenuTest.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixlerel.model.Status;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@Config(shadows = {AppTestCase.RealActivityGroup.class, AppTestCase.RealTabActivity.class, AppTestCase.RealTabHost.class,
		AppTestCase.RealTabSpec.class, AppTestCase.NoSdkSandbox.class})
public class TimelineTest extends AppTestCase {
	// A tab's child activity, cast for the tags that hold status lists.
	static StatusListActivity tab(MainActivity main, String tag) {
		return (StatusListActivity) main.getLocalActivityManager().getActivity(tag);
	}

	// The ids in the adapter's order, which the assertions take as display order.
	static List<Long> ids(StatusListActivity a) {
		List<Long> ids = new ArrayList<>();
		for (Status s : a.getIxlerelListAdapter().getItems())
			ids.add(s.getId());
		return ids;
	}

	static List<Long> ids(Status... statuses) {
		List<Long> ids = new ArrayList<>();
		for (Status s : statuses)
			ids.add(s.getId());
		return ids;
	}

	static Status say(User user, String text) {
		return clientOf(user).say(text, null, null, null);
	}

	@After
	public void resetPageCount() {
		// PAGE_COUNT is a static field one test changes, so it is put back to the default after
		// every test.
		Preferences.PAGE_COUNT = Constants.DEFAULT_PAGE_COUNT;
	}

	@Test
	public void eachTabShowsItsTimelineUnderItsTitle() {
		User me = signIn(register("me")), friend = register("friend"), other = register("other");
		clientOf(me).follow(friend.getId());
		// friend's status is liked by other; other's status mentions me; me posts last.
		Status liked = say(friend, "f1"), mention = say(other, "hi @" + me.getScreenName()), mine = say(me, "m1");
		clientOf(other).like(liked.getId());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The window title is "IxlerelD (" plus the signed-in screen name plus ")".
		assertEquals("IxlerelD (" + me.getScreenName() + ")", main.getTitle().toString());

		String[] tags = {"friends", "mentions", "recommend", "public"};
		int[] titles = {R.string.tab_friends, R.string.tab_mentions, R.string.tab_recommend, R.string.tab_public};
		// Friends holds mine and the followed friend's status, mentions only the mention,
		// recommend the liked status, and public all three, newest first.
		List<List<Long>> expected = Arrays.asList(ids(mine, liked), ids(mention), ids(liked), ids(mine, mention, liked));
		for (int i = 0; i < tags.length; i++) {
			main.getTabHost().setCurrentTabByTag(tags[i]);
			idle();
			StatusListActivity a = tab(main, tags[i]);
			assertEquals(app.getString(titles[i]), a.getTitle().toString());
			// recommend and public hold other tests' statuses too: these come first, being the newest
			List<Long> shown = ids(a);
			// Friends and mentions must match exactly; recommend and public are only checked on
			// their first entries.
			assertEquals(expected.get(i), i < 2 ? shown : shown.subList(0, expected.get(i).size()));
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Loading the tabs stores the newest friends id and the newest mention id as the since
		// ids.
		assertEquals(mine.getId().toString(), Preferences.getSinceFtId(prefs));
		assertEquals(mention.getId().toString(), Preferences.getSinceMentionId(prefs));
	}

	@Test
	public void initTabSelectsAndRefreshesItsTabAndTheMenuRefreshesTheCurrentOne() {
		User me = signIn(register("me")), other = register("other");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Status mention = say(other, "@" + me.getScreenName() + " hi"), mine = say(me, "m1");
		// The statuses were posted after setup, so they show only because the INIT_TAB intent
		// selects tab 1 and refreshes it.
		controller.newIntent(new Intent().putExtra(Constants.INIT_TAB, 1));
		idle();
		assertEquals("mentions", main.getTabHost().getCurrentTabTag());
		assertEquals(ids(mention), ids(tab(main, "mentions")));

		controller.newIntent(new Intent().putExtra(Constants.INIT_TAB, 0));
		idle();
		assertEquals("friends", main.getTabHost().getCurrentTabTag());
		assertEquals(ids(mine), ids(tab(main, "friends")));

		Status mine2 = say(me, "m2");
		// Menu item 1 refreshes the current tab and puts the new status on top.
		shadowOf((Activity) main).clickMenuItem(1);
		idle();
		assertEquals(ids(mine2, mine), ids(tab(main, "friends")));
	}

	@Test
	public void scrollingAppendsOlderPagesOfPageCountAndTheHeaderPutsNewerOnTop() {
		// A page of 2 makes paging visible with a few statuses.
		Preferences.PAGE_COUNT = "2";
		User me = signIn(register("me"));
		List<Long> all = new ArrayList<>();
		// add(0, ...) keeps the expected list newest first.
		for (int i = 0; i < 30; i++)
			all.add(0, say(me, "s" + i).getId());
		StatusListActivity a = tab(Robolectric.buildActivity(MainActivity.class).setup().get(), "friends");
		ListView list = a.getListView();
		// the first page and the older ones the list loaded itself while short
		int n = ids(a).size();
		assertEquals(all.subList(0, n), ids(a));
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The first visible row n plus 1 visible row reaches the total n + 1, which counts as the
		// end and loads one more page: n + 2 rows.
		scroll.onScroll(list, n, 1, n + 1);
		idle();
		assertEquals(all.subList(0, n + 2), ids(a));

		all.add(0, say(me, "t1").getId());
		all.add(0, say(me, "t2").getId());
		// The header click loads the two newer statuses on top, n + 4 in all, and stores the
		// newest as the since id.
		shadowOf(list).getHeaderViews().get(0).performClick();
		idle();
		assertEquals(all.subList(0, n + 4), ids(a));
		assertEquals(all.get(0).toString(), Preferences.getSinceFtId(PreferenceManager.getDefaultSharedPreferences(app)));

		// a refresh cancelling a page load leaves the list able to load pages
		scroll.onScroll(list, n + 4, 1, n + 5);
		// The scroll starts a page load and the refresh cancels it; the next scroll must still
		// load a page, giving n + 6.
		a.refresh();
		idle();
		scroll.onScroll(list, n + 4, 1, n + 5);
		idle();
		assertEquals(all.subList(0, n + 6), ids(a));
	}

	@Test
	public void aTurnedScreenKeepsItsStatusesWithoutRepeats() {
		User me = signIn(register("me"));
		Status s1 = say(me, "s1"), s2 = say(me, "s2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		idle();
		// After recreation each status appears once, newest first.
		assertEquals(ids(s2, s1), ids(tab(controller.get(), "friends")));
	}
}
