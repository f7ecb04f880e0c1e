/*
 * Tests the profile screen hosted as a tab of UserTabActivity, its buttons, and the follower and
 * following lists. open builds an activity from an intent and idles; profile fetches the profile
 * tab's activity; click taps a view, idles and returns the intent the activity started.
 * firstStatus switches to a tab and renders the first status row of that tab's list. Tests set up
 * follows, statuses and DMs through the API before signing in or opening screens.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixlerel.android.activity.UserActivity;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = {AppTestCase.RealActivityGroup.class, AppTestCase.RealTabActivity.class, AppTestCase.RealTabHost.class, AppTestCase.RealTabSpec.class, AppTestCase.NoSdkSandbox.class})
public class UserProfileTest extends AppTestCase {

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling after setup lets the screen's asynchronous loads finish before assertions read
		// the views.
		idle();
		return activity;
	}

	private static UserActivity profile(User user) {
		Intent intent = new Intent().putExtra(UserTabActivity.USER_KEY, String.valueOf(user.getId()));
		return (UserActivity) open(UserTabActivity.class, intent).getLocalActivityManager().getActivity(Constants.USER_TAB_PROFILE);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity activity, View v) {
		v.performClick();
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String firstStatus(TabHost tabs, int tab) {
		tabs.setCurrentTab(tab);
		idle();
		// The tab host's context is the UserTabActivity, whose current child is the selected tab's
		// status list.
		ListView list = ((StatusListActivity) ((UserTabActivity) tabs.getContext()).getCurrentActivity()).getListView();
		// Position 1 skips the refresh header; the row is rendered fresh through the adapter.
		return text(list.getAdapter().getView(1, null, list), R.id.status_text_view);
	}

	@Test
	public void dmAvatarOpensTheProfileWithItsTabs() {
		User me = register("me"), bob = register("bob"), carl = register("carl");
		// Mutual follows give bob a following count and a follower count of 1.
		clientOf(bob).follow(carl.getId());
		clientOf(carl).follow(bob.getId());
		clientOf(bob).say("bob says", null, null, null);
		clientOf(carl).say("hi @" + bob.getScreenName(), null, null, null);
		clientOf(bob).sendDm("hello", String.valueOf(me.getId()));
		// Signing in after the setup makes me the viewer of the DM list.
		signIn(me);
		DmListActivity dms = open(DmListActivity.class, null);
		// Tapping the sender's avatar on bob's DM row starts the profile screen.
		UserTabActivity tabs = open(UserTabActivity.class, click(dms, dms.getListView().getChildAt(1).findViewById(R.id.dm_user_icon)));
		View p = tabs.getLocalActivityManager().getActivity(Constants.USER_TAB_PROFILE).getWindow().getDecorView();
		// The follow button reads "关注" because me does not follow bob.
		assertEquals(bob.getName() + "|@" + bob.getScreenName() + "|关注1人|被1人关注|关注",
				text(p, R.id.user_view_name) + "|" + text(p, R.id.user_view_screen_name) + "|" + text(p, R.id.user_view_following_count)
						+ "|" + text(p, R.id.user_view_follower_count) + "|" + text(p, R.id.user_view_follow_btn));
		assertEquals(View.GONE, p.findViewById(R.id.user_view_desc).getVisibility());
		// Tab 1 lists bob's statuses and tab 2 the statuses mentioning him.
		assertEquals("bob says", firstStatus(tabs.getTabHost(), 1));
		assertEquals("hi @" + bob.getScreenName(), firstStatus(tabs.getTabHost(), 2));
		// Viewing bob's mentions must not store a since mention id for the signed-in user.
		assertNull(Preferences.getSinceMentionId(PreferenceManager.getDefaultSharedPreferences(app)));
	}

	@Test
	public void profileButtonsFollowMentionDmAndList() {
		User me = signIn(register("me")), bob = register("bob");
		UserActivity p = profile(bob);
		click(p, p.findViewById(R.id.user_view_follow_btn));
		// After following, the button reads "取消关注" and the server reports me as following bob.
		assertEquals("取消关注|true", text(p.getWindow().getDecorView(), R.id.user_view_follow_btn) + "|" + clientOf(me).showUser(bob.getScreenName()).isFollowing());

		SayActivity say = open(SayActivity.class, click(p, p.findViewById(R.id.user_view_at_button)));
		// The mention button opens the compose screen prefilled with "@", the screen name and a
		// space.
		assertEquals("@" + bob.getScreenName() + " ", text(say.getWindow().getDecorView(), R.id.say_text));
		Intent dm = click(p, p.findViewById(R.id.user_view_dm_button));
		assertEquals(bob.getId(), ((User) dm.getSerializableExtra(SendDmActivity.SEND_TO_KEY)).getId());
		for (String direction : new String[] { "FOLLOWINGS", "FOLLOWERS" }) {
			// The two list buttons are found by their view tags; each intent carries the direction
			// and bob's id.
			Intent list = click(p, p.getWindow().getDecorView().findViewWithTag(direction));
			assertEquals(UserListActivity.class.getName() + direction + bob.getId(), list.getComponent().getClassName()
					+ list.getStringExtra(UserListActivity.DIRECTION_KEY) + list.getStringExtra(UserListActivity.USER_ID_KEY));
		}
	}

	@Test
	public void followerListShowsRowsAndTapOpensTheProfile() {
		User me = signIn(register("me")), bob = register("bob"), carl = register("carl"), dan = register("dan");
		clientOf(carl).follow(bob.getId());
		clientOf(dan).follow(bob.getId());
		// me follows only carl, so carl's row shows "已关注" and dan's "未关注".
		clientOf(me).follow(carl.getId());
		UserActivity p = profile(bob);
		UserListActivity users = open(UserListActivity.class, click(p, p.findViewById(R.id.user_view_follower_count)));
		ListView list = users.getListView();
		// The follower list has no header: its two rows are carl then dan.
		assertEquals(2, list.getCount());
		assertEquals(carl.getScreenNameAndName() + "已关注", text(list.getChildAt(0), R.id.user_list_item_user_name) + text(list.getChildAt(0), R.id.user_list_item_follow_button));
		assertEquals(dan.getScreenNameAndName() + "未关注", text(list.getChildAt(1), R.id.user_list_item_user_name) + text(list.getChildAt(1), R.id.user_list_item_follow_button));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(String.valueOf(dan.getId()), shadowOf(users).getNextStartedActivity().getStringExtra(UserTabActivity.USER_KEY));
	}

	@Test
	public void followFlipsBackAndAFailedFollowKeepsTheLabel() {
		User me = signIn(register("me")), bob = register("bob");
		UserActivity p = profile(bob);
		View button = p.findViewById(R.id.user_view_follow_btn);
		click(p, button);
		// Two clicks follow and then unfollow; label and server both return to not following.
		click(p, button);
		assertEquals("关注|false", text(p.getWindow().getDecorView(), R.id.user_view_follow_btn) + "|" + clientOf(me).showUser(bob.getScreenName()).isFollowing());

		p = profile(me);
		// Following oneself is refused by the server: the toast shows its message and the label
		// stays unchanged.
		click(p, p.findViewById(R.id.user_view_follow_btn));
		assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
		assertEquals("关注", text(p.getWindow().getDecorView(), R.id.user_view_follow_btn));
	}

	@Test
	public void followingsArePagedByPageAsTheListScrolls() {
		User me = signIn(register("me"));
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < 23; i++)
			clientOf(me).follow(register("f").getId());
		UserActivity p = profile(me);
		UserListActivity users = open(UserListActivity.class, click(p, p.findViewById(R.id.user_view_following_count)));
		ListView list = users.getListView();
		// The list first shows a page of 20.
		assertEquals(20, list.getCount());
		for (int i = 0; i < 2; i++) {
			// Selecting the last row twice loads the remaining 3; the second pass must not add
			// rows again.
			list.setSelection(list.getCount() - 1);
			idle();
		}
		for (int i = 0; i < list.getCount(); i++)
			ids.add(((User) list.getItemAtPosition(i)).getId());
		// 23 distinct ids in 23 rows means no user is repeated.
		assertEquals(23, ids.size());
		assertEquals(23, list.getCount());
	}

	@Test
	public void mentionLinkOpensTheProfileByScreenName() {
		User me = signIn(register("me")), bob = register("bob");
		clientOf(bob).say("bob says", null, null, null);
		clientOf(me).say("hi @" + bob.getScreenName(), null, null, null);
		clientOf(me).follow(bob.getId());
		StatusListActivity timeline = open(StatusListActivity.class, new Intent().putExtra(Constants.TAB_TAG_EXTRA_KEY, Constants.USER_TAB_TIMELINE)
				.putExtra("userId", String.valueOf(me.getId())));
		TextView status = (TextView) timeline.getListView().getChildAt(1).findViewById(R.id.status_text_view);
		((Spanned) status.getText()).getSpans(0, status.length(), URLSpan.class)[0].onClick(status);
		Intent link = shadowOf(timeline).getNextStartedActivity();
		assertEquals(UserTabActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		UserTabActivity tabs = open(UserTabActivity.class, link);
		View p = tabs.getLocalActivityManager().getActivity(Constants.USER_TAB_PROFILE).getWindow().getDecorView();
		assertEquals("@" + bob.getScreenName(), text(p, R.id.user_view_screen_name));
		assertEquals("bob says", firstStatus(tabs.getTabHost(), 1));
		ListView list = open(UserListActivity.class, click(tabs, p.findViewById(R.id.user_view_follower_count))).getListView();
		// me follows bob, so me is the first entry in bob's follower list.
		assertEquals(me.getId(), ((User) list.getItemAtPosition(0)).getId());
	}
}
