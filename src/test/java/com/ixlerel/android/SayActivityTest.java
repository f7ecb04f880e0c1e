/*
 * Exercises SayActivity: posting text, empty and whitespace text, a reply from
 * StatusDetailActivity, a mention from a profile, location fixes, and pictures from the gallery
 * and the camera. Before each test a new user is signed in, the Media provider is registered under
 * the MediaStore authority so that a gallery pick resolves to galleryPath, and location is turned
 * off. say() types the text, presses say, idles, and then reads the user's timeline through a
 * separate client. Assertions therefore check what the server stored rather than what the screen
 * shows.
 */
package com.ixlerel.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlerel.android.activity.UserActivity;
import com.ixlerel.android.widget.adapter.StatusListAdapter;
import com.ixlerel.model.ModelList;
import com.ixlerel.model.Status;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics makes Bitmap creation, scaling and JPEG compression real. The 640-pixel width
 * and the byte-for-byte upload comparison depend on this.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SayActivityTest extends AppTestCase {
	/**
	 * Static because Robolectric creates the Media instance, not the test; each picture test sets
	 * it before opening the activity.
	 */
	private static String galleryPath;
	private User me;

	/**
	 * The host's media provider: the picked row holds the file path in column 1; a scanned file
	 * keeps its file: uri, as on the app's old hosts.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores all arguments and always returns one row with id 1 and galleryPath. Any image
		 * uri, including media/2 in the bad-path test, therefore resolves to the same path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data"});
			c.addRow(new Object[] {1, galleryPath});
			return c;
		}
		/**
		 * Ignores the method name and the given extras, and answers with a file: uri for the path
		 * argument under EXTRA_STREAM.
		 */
		public Bundle call(String m, String path, Bundle b) {
			b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return b;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void signInWithLocationOff() {
		me = signIn(register("say"));
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		useLocation(false);
	}

	private void useLocation(boolean on) {
		// Committing the preference alone does not change the values Preferences has already
		// loaded; loadFromPreferences copies them in again.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("prefs_use_location", on).commit();
		Preferences.loadFromPreferences(PreferenceManager.getDefaultSharedPreferences(app));
	}

	private static SayActivity open(Intent intent) {
		return Robolectric.buildActivity(SayActivity.class, intent).setup().get();
	}

	private SayActivity open() {
		return open(new Intent(app, SayActivity.class));
	}

	/** Types the text, presses say and returns the user's statuses, newest first. */
	private ModelList<Status> say(SayActivity activity, String text) {
		((EditText) activity.findViewById(R.id.say_text)).setText(text);
		activity.say(null);
		idle();
		// Read as the user through another client. The list is newest first, so get(0) is the
		// status just posted, and an empty list means nothing was posted.
		return clientOf(me).getUserTimeline(String.valueOf(me.getId()));
	}

	private StatusDetailActivity detail(Status status) {
		return Robolectric.buildActivity(StatusDetailActivity.class,
				new Intent(app, StatusDetailActivity.class).putExtra(StatusDetailActivity.STATUS_KEY, status)).setup().get();
	}

	/**
	 * Writes a solid 800x600 image as a JPEG at quality 95. The 800-pixel width is what the
	 * gallery test expects to see scaled down to 640.
	 */
	private static File jpeg(File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	@Test
	public void sayPostsTheTextShowsSuccessAndCloses() {
		SayActivity activity = open();
		Status posted = say(activity, "你好 world").get(0);

		assertEquals("你好 world", posted.getText());
		// The source is the app's client name, which the server stores with the status.
		assertEquals("IxlerelD", posted.getSource());
		assertEquals(app.getString(R.string.say_say_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyTextSendsNothingAndAServerErrorKeepsTheText() {
		SayActivity activity = open();
		// The empty string is stopped locally with say_say_text_empty, and nothing is posted.
		assertTrue(say(activity, "").isEmpty());
		assertEquals(app.getString(R.string.say_say_text_empty), ShadowToast.getTextOfLatestToast());

		assertTrue(say(activity, "   ").isEmpty());
		// Whitespace reaches the server, which refuses it. The server's message is toasted, the
		// text stays in the field, and the activity stays open.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("   ", ((EditText) activity.findViewById(R.id.say_text)).getText().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void replyFromTheDetailScreenJoinsTheConversation() {
		// Another user posts the original. replyStatus starts SayActivity, and the test reopens
		// the started intent to send the reply. The conversation then holds the original first and
		// the reply at index 1.
		Status original = clientOf(register("other")).say("原文", null, null, null);
		StatusDetailActivity detail = detail(original);
		detail.replyStatus(null);

		Status reply = say(open(shadowOf(detail).getNextStartedActivity()), "回复").get(0);
		List<Status> conversation = clientOf(me).getStatusesInConversation(original.getId());
		assertEquals(2, conversation.size());
		assertEquals(reply.getId(), conversation.get(1).getId());
	}

	@Test
	public void mentionFromAProfileStartsWithTheName() {
		User other = register("other");
		// The profile is opened by its userId string extra. The idle() loads the profile before
		// the @ button is clicked.
		UserActivity profile = Robolectric.buildActivity(UserActivity.class,
				new Intent(app, UserActivity.class).putExtra("userId", String.valueOf(other.getId()))).setup().get();
		idle();
		profile.findViewById(R.id.user_view_at_button).performClick();

		SayActivity activity = open(shadowOf(profile).getNextStartedActivity());
		assertEquals("@" + other.getScreenName() + " ", ((EditText) activity.findViewById(R.id.say_text)).getText().toString());
	}

	/**
	 * Builds a GPS fix stamped with the current time, with the given coordinates and accuracy in
	 * metres.
	 */
	private static Location fix(double lat, double lon, float accuracy) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	@Test
	public void locationOnSendsTheBetterFixWhileInFront() {
		useLocation(true);
		ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
		ActivityController<SayActivity> controller = Robolectric.buildActivity(SayActivity.class).setup();
		// A 10 m fix is followed by a later 500 m one. The post carries 31.25, 121.5, so the less
		// accurate later fix does not replace the better one.
		location.simulateLocation(fix(31.25, 121.5, 10));
		location.simulateLocation(fix(30, 120, 500));
		idle();

		ModelList<Status> mine = say(controller.get(), "这里");
		assertEquals(31.25, mine.get(0).getGeo().latitude, 0.001);
		assertEquals(121.5, mine.get(0).getGeo().longitude, 0.001);
		// A status with a place shows the place icon in a list row and the map button on the
		// detail screen.
		View row = new StatusListAdapter(app, mine).getView(0, null, new FrameLayout(app));
		assertEquals(View.VISIBLE, row.findViewById(R.id.status_view_place_icon).getVisibility());
		assertEquals(View.VISIBLE, detail(mine.get(0)).findViewById(R.id.sd_view_map).getVisibility());
		// The screen listens for updates only while resumed; pausing removes every listener.
		assertFalse(location.getLocationUpdateListeners().isEmpty());
		controller.pause();
		assertTrue(location.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void locationOffAsksNothingAndSendsNoPlace() {
		useLocation(true);
		ShadowLocationManager location = shadowOf(app.getSystemService(LocationManager.class));
		// A first screen with location on receives a fix and is paused. After location is switched
		// off, a new screen registers no listener and posts no place, even though a fix was
		// received before.
		ActivityController<SayActivity> before = Robolectric.buildActivity(SayActivity.class).setup();
		location.simulateLocation(fix(31.25, 121.5, 10));
		idle();
		before.pause();
		useLocation(false);
		SayActivity activity = open();

		assertTrue(location.getLocationUpdateListeners().isEmpty());
		assertFalse(say(activity, "不说位置").get(0).hasGeo());
	}

	@Test
	public void galleryPictureIsCompressedAtTheSettingAndUploaded() throws Exception {
		// Quality is stored as the string "30". The expected bytes below compress the shown bitmap
		// at the same 30.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefs_picture_quality", "30").commit();
		galleryPath = jpeg(File.createTempFile("pick", ".jpg")).getPath();
		SayActivity activity = open();
		activity.pickPicture(null);
		// The pick intent's data is the images collection uri. Appending "1" gives the id of the
		// Media row.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));

		ImageView thumbnail = (ImageView) activity.findViewById(R.id.say_thumbnail);
		Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
		assertEquals(View.VISIBLE, thumbnail.getVisibility());
		// The 800-pixel-wide source is shown scaled to 640.
		assertEquals(640, shown.getWidth());
		File compressed = new File(app.getExternalStorageDir(), "image.compress.tmp");
		// The label is the compressed file's length in whole kilobytes plus "Kb": for example,
		// 20000 bytes gives 19Kb, because 20000 / 1024 is truncated.
		assertEquals(compressed.length() / 1024 + "Kb", ((TextView) activity.findViewById(R.id.say_pic_size)).getText().toString());

		Status posted = say(activity, "图").get(0);
		assertEquals("PICTURE", posted.getAttachemnt().getType());
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		shown.compress(Bitmap.CompressFormat.JPEG, 30, expected);
		// The uploaded attachment must equal the thumbnail bitmap compressed at 30, so what is
		// shown is exactly what is sent.
		assertArrayEquals(expected.toByteArray(), new URL(posted.getAttachemnt().defaultString()).openStream().readAllBytes());
		ImageView image = (ImageView) detail(posted).findViewById(R.id.status_detail_image);
		// The detail image loads off the main thread. The loop polls up to 100 times, 50 ms apart
		// (about 5 s), and idles each time so the loader's main-thread posts run.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(image.getDrawable());
	}

	@Test
	public void cameraPictureIsReadFromImageTmp() throws Exception {
		SayActivity activity = open();
		// The capture intent names image.tmp in the app's external storage directory as
		// EXTRA_OUTPUT. The test writes a JPEG there itself before returning a result with no
		// data.
		activity.capturePicture(null);
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(app.getExternalStorageDir(), "image.tmp").getPath(), output.getPath());
		jpeg(new File(output.getPath()));
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.say_thumbnail).getVisibility());
		assertEquals("PICTURE", say(activity, "拍").get(0).getAttachemnt().getType());
	}

	@Test
	public void badGalleryPathLeavesNoPicture() {
		// The path does not exist. Media still answers uri media/2 with it, so the result leaves
		// no thumbnail and the post has no attachment.
		galleryPath = "/no/such/picture.jpg";
		SayActivity activity = open();
		activity.pickPicture(null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));

		assertEquals(View.GONE, activity.findViewById(R.id.say_thumbnail).getVisibility());
		assertNull(say(activity, "没图").get(0).getAttachemnt());
	}
}
