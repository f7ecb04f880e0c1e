/*
 * Drives the status detail screen end to end with Robolectric against a live server reached
 * through clientOf. Each test registers users, posts statuses over the API, opens the detail
 * activity the way a tap on a timeline row does, and then checks its views, links, buttons and the
 * intents it starts. Images are checked by decoding the served URL directly and polling the view
 * until the loader's background threads deliver an equal bitmap. The last two tests bind list
 * adapters' rows again to check that an avatar from the row's previous item is dropped.
 */
package com.ixlerel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlerel.android.activity.ConversationActivity;
import com.ixlerel.android.activity.UserTabActivity;
import com.ixlerel.android.widget.adapter.DmListAdapter;
import com.ixlerel.android.widget.adapter.StatusListAdapter;
import com.ixlerel.model.Dm;
import com.ixlerel.model.Geo;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;
import com.ixlerel.model.User;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The status detail screen, its conversation and forward screens, and the images they load. */
public class StatusDetailTest extends AppTestCase {
	/**
	 * The static map URL with "0,0" in both placeholders; the map view is compared with the image
	 * served here, and the forward test reuses its bytes as an uploaded picture.
	 */
	private static final String MAP = String.format(Constants.STATIC_MAP_URL_TPL, "0,0", "0,0");

	/** Opens the owner's newest status as a tap on its row in the owner's timeline does. */
	private StatusDetailActivity detail(User owner) {
		// Carries the same extras an owner's timeline tab gets: the timeline tab tag and the
		// owner's id as a string.
		Intent i = new Intent(app, StatusListActivity.class).putExtra(Constants.TAB_TAG_EXTRA_KEY, Constants.USER_TAB_TIMELINE)
				.putExtra("userId", String.valueOf(owner.getId()));
		StatusListActivity list = Robolectric.buildActivity(StatusListActivity.class, i).setup().get();
		// Position 1 is the newest status, since position 0 is the refresh header; the click only
		// records an intent to start the detail screen.
		list.getListView().performItemClick(null, 1, 0);
		// The recorded intent is turned into a real, fully set-up detail activity, so the test
		// sees what the tap would open.
		return Robolectric.buildActivity(StatusDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits (10 s at most) for the image loader's threads to put the image the server serves at url into the view. */
	private static void assertShows(ImageView v, String url) throws Exception {
		// Decoding the URL independently lets shows compare pixels with sameAs rather than depend
		// on which drawable object the loader made.
		Bitmap served = BitmapFactory.decodeStream(new URL(url).openStream());
		// 500 rounds of 20 ms give the 10 s limit; each round idles the app so results handed back
		// from loader threads can be applied to the view.
		for (int i = 0; i < 500 && !shows(v, served); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(shows(v, served));
	}

	/**
	 * False while the view still holds a placeholder or any drawable that is not a BitmapDrawable,
	 * and false for a bitmap whose pixels differ.
	 */
	private static boolean shows(ImageView v, Bitmap b) {
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().sameAs(b);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void detailShowsSenderTextLinksAttachmentAvatarMapAndConversationButton() throws Exception {
		// a posts and b is the signed-in viewer, so the detail shows someone else's status.
		User a = register("sd"), b = signIn(register("sd"));
		// One status carries a mention, a link and a location; Geo(116.25, 39.5) is expected back
		// as "geo:39.5,116.25", with the two numbers swapped.
		clientOf(a).say("@" + b.getScreenName() + " 看 http://example.com/a", null, null, new Geo(116.25, 39.5));
		StatusDetailActivity d = detail(a);

		// Joins screen name, name, relative date, source and the conversation label with its count
		// of 1 into one string, so a single failure shows every field.
		assertEquals(a.getScreenName() + a.getName() + "刚刚通过 IxlerelD查看对话(1)", text(d, R.id.sd_screen_name) + text(d, R.id.sd_user_name)
				+ text(d, R.id.sd_date) + text(d, R.id.sd_source) + text(d, R.id.status_detail_conversation));
		assertEquals("http://example.com/a", text(d, R.id.status_detail_lav));
		Set<String> urls = new HashSet<>();
		// 99 is past the end of this short text, so every URLSpan is collected; a set makes the
		// check ignore span order.
		for (URLSpan s : ((Spanned) ((TextView) d.findViewById(R.id.sd_text_view)).getText()).getSpans(0, 99, URLSpan.class))
			urls.add(s.getURL());
		// A mention links to a content URI on the app's provider, under users, with "@" and the
		// screen name.
		String mention = "content://com.ixlerel.android.provider/users/@" + b.getScreenName();
		assertEquals(new HashSet<>(Arrays.asList(mention, "http://example.com/a")), urls);
		// Resolving that URI through the package manager must yield UserTabActivity, so tapping a
		// mention opens the profile screen.
		assertEquals(UserTabActivity.class.getName(), app.getPackageManager()
				.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mention)), 0).activityInfo.name);

		ImageView avatar = (ImageView) d.findViewById(R.id.status_detail_user_icon), map = (ImageView) d.findViewById(R.id.sd_view_map);
		assertShows(avatar, a.getAvatar());
		assertShows(map, MAP);
		// Tapping the map starts a geo: intent, whose data string puts the second Geo argument
		// first.
		map.performClick();
		assertEquals("geo:39.5,116.25", shadowOf(d).getNextStartedActivity().getDataString());
	}

	@Test
	public void detailShowsTheForwardedStatusWithItsPicture() throws Exception {
		User a = register("sd"), b = signIn(register("sd"));
		// The picture is a real image, copied from the map URL, so the server stores something the
		// loader can decode.
		File f = File.createTempFile("pic", ".jpg");
		Files.copy(new URL(MAP).openStream(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Status p = clientOf(a).say("图", null, f.getPath(), null);
		// b forwards a's picture status with a comment; detail(b) then opens that forward as b's
		// newest status.
		clientOf(b).forward(p.getId(), "好图");
		StatusDetailActivity d = detail(b);

		// The forwarded original is shown as its author's display name, ": ", then its text.
		assertEquals(a.getDisplayName() + ": 图", text(d, R.id.other_status_text));
		// The picture is looked up inside the forwarded status's block, not the outer status's
		// block.
		ImageView picture = (ImageView) d.findViewById(R.id.other_status_detail_av).findViewById(R.id.status_detail_image);
		assertShows(picture, p.getAttachemnt().defaultString());
		// The forward has no picture or location of its own, so its own attachment block and the
		// map are hidden.
		assertEquals(View.GONE, d.findViewById(R.id.status_detail_av).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.sd_view_map).getVisibility());
	}

	@Test
	public void likeReplyAndDeleteButtonsShowTheirResult() {
		User a = register("sd"), b = signIn(register("sd"));
		Status s = clientOf(a).say("你好", null, null, null);
		StatusDetailActivity d = detail(a);
		TextView like = (TextView) d.findViewById(R.id.sd_like_button);
		// Liking shows a toast and flips the button label to unlike; the second click reverses
		// both, and b's client confirms each state on the server.
		like.performClick();
		idle();
		assertEquals(app.getString(R.string.like_success) + app.getString(R.string.menu_unlike), toast() + like.getText());
		assertTrue(clientOf(b).show(s.getId()).isLiked());
		like.performClick();
		idle();
		assertEquals(app.getString(R.string.unlike_success) + app.getString(R.string.menu_like), toast() + like.getText());
		assertFalse(clientOf(b).show(s.getId()).isLiked());

		// The handlers are called directly with a null view; reply starts the compose screen with
		// the status under REPLY_TO_KEY.
		d.replyStatus(null);
		assertEquals(s.getId(), ((Status) shadowOf(d).getNextStartedActivity().getSerializableExtra(SayActivity.REPLY_TO_KEY)).getId());
		// b may not delete a's status: the server's message comes back as the toast.
		d.deleteStatus(null);
		idle();
		assertEquals("只能删除自己的动态", toast());

		Status mine = clientOf(b).say("我的", null, null, null);
		// b's own newest status is deleted, and the server's timeline no longer holds it.
		detail(b).deleteStatus(null);
		idle();
		assertEquals(app.getString(R.string.delete_status_success), toast());
		assertFalse(clientOf(b).getUserTimeline(String.valueOf(b.getId())).contains(mine));
	}

	@Test
	public void fastForwardAndForwardSendTheStatusOnWithOrWithoutComment() {
		User a = register("sd"), b = signIn(register("sd"));
		Status s = clientOf(a).say("原文", null, null, null);
		StatusDetailActivity d = detail(a);
		// Fast forward sends the status on at once, without the comment screen.
		d.fastForwardStatus(null);
		idle();
		assertEquals(app.getString(R.string.forward_success), toast());

		d.forwardStatus(null);
		// Forward opens ForwardActivity; the comment is typed there and the button sends it.
		ForwardActivity f = Robolectric.buildActivity(ForwardActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((EditText) f.findViewById(R.id.forward_text)).setText("大家看");
		f.findViewById(R.id.forward_forward_button).performClick();
		idle();
		assertEquals(app.getString(R.string.forward_success), toast());
		// A successful send finishes the forward screen.
		assertTrue(f.isFinishing());
		ModelList<Status> mine = clientOf(b).getUserTimeline(String.valueOf(b.getId()));
		// The timeline is newest first: index 0 is the commented forward and index 1 the fast
		// forward with its default text "转发"; both point at s.
		assertEquals("大家看 转发", mine.get(0).getText() + " " + mine.get(1).getText());
		assertEquals(s.getId(), mine.get(0).getForwardedStatus().getId());
		assertEquals(s.getId(), mine.get(1).getForwardedStatus().getId());
	}

	@Test
	public void conversationShowsOldestFirstAndOpensDetailsWithoutConversationButton() {
		User a = register("sd"), b = signIn(register("sd"));
		Status s1 = clientOf(a).say("一", null, null, null);
		// The second argument is the id of the status replied to, so the three statuses form a
		// chain s1 ← s2 ← s3.
		Status s2 = clientOf(b).say("二", String.valueOf(s1.getId()), null, null);
		clientOf(a).say("三", String.valueOf(s2.getId()), null, null);
		// a's newest status is the third, whose conversation counts all three.
		StatusDetailActivity d = detail(a);
		assertEquals("查看对话(3)", text(d, R.id.status_detail_conversation));
		d.findViewById(R.id.status_detail_conversation).performClick();
		ConversationActivity c = Robolectric.buildActivity(ConversationActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();

		// This adapter's item 0 is the oldest status; the list has no header row, so position 1
		// below is the second status.
		ListAdapter list = c.getListView().getAdapter();
		String texts = "";
		for (int i = 0; i < list.getCount(); i++)
			texts += ((Status) list.getItem(i)).getText();
		assertEquals("一二三", texts);
		c.getListView().performItemClick(null, 1, 0);
		d = Robolectric.buildActivity(StatusDetailActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		assertEquals("二", text(d, R.id.sd_text_view));
		// A detail opened from the conversation screen hides its own conversation button.
		assertEquals(View.GONE, d.findViewById(R.id.status_detail_conversation).getVisibility());
	}

	@Test
	public void aRowRecycledBeforeItsAvatarArrivesNeverShowsIt() throws Exception {
		User a = register("sd"), b = register("sd");
		ModelList<Status> statuses = new ModelList<>();
		statuses.add(clientOf(a).say("甲", null, null, null));
		// The adapter is built without an activity, with one status by a; nobody is signed in.
		StatusListAdapter adapter = new StatusListAdapter(app, statuses);
		ListView parent = new ListView(app);
		idle();
		// Binding row 0 starts loading a's avatar.
		View row = adapter.getView(0, null, parent);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Waits up to 10 s until the main looper holds a task, the loaded avatar waiting to be
		// applied.
		for (int i = 0; i < 500 && main.isIdle(); i++)
			Thread.sleep(20);
		// a's avatar has arrived and waits for the main thread, when a refresh puts b's status in row 0
		adapter.unshiftAll(Arrays.asList(clientOf(b).say("乙", null, null, null)));
		// The same row view is bound again, now to b's status at position 0, while a's avatar is
		// still queued.
		adapter.getView(0, row, parent);
		ImageView avatar = (ImageView) row.findViewById(R.id.status_user_icon);
		// Binding again resets the avatar; that reset drawable must survive the queued task for a.
		Drawable reset = avatar.getDrawable();
		assertFalse(main.isIdle());
		// Runs a's queued delivery; the view must keep its reset drawable, and later show b's
		// avatar.
		main.runOneTask();
		assertSame(reset, avatar.getDrawable());
		assertShows(avatar, b.getAvatar());
	}

	@Test
	public void aRecycledDmRowDropsTheLastSendersAvatarAtOnce() throws Exception {
		User a = register("sd"), b = register("sd"), c = register("sd");
		ModelList<Dm> dms = new ModelList<>();
		dms.add(clientOf(a).sendDm("你好", c.getScreenName()));
		dms.add(clientOf(b).sendDm("在吗", c.getScreenName()));
		// The rows are bound with a null parent; row 0 is a's DM, row 1 b's.
		DmListAdapter adapter = new DmListAdapter(app, dms);
		View row = adapter.getView(0, null, null);
		ImageView avatar = (ImageView) row.findViewById(R.id.dm_user_icon);
		assertShows(avatar, a.getAvatar());
		Drawable shown = avatar.getDrawable();
		// Binding the row to b's DM must replace a's avatar at once, before b's avatar arrives.
		adapter.getView(1, row, null);
		assertNotSame(shown, avatar.getDrawable());
		assertShows(avatar, b.getAvatar());
	}
}
