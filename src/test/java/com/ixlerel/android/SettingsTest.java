/*
 * Exercises IxlerelPreferenceActivity by clicking or choosing each setting. Each test then checks
 * the effect on the stored preferences, on the values Preferences has loaded, on the ping service,
 * on the API page size, or on the image loader's caches. open() builds the activity before each
 * test and then clears the record of started services, so only services started or stopped by the
 * test's own clicks are seen. click() performs a preference click and idles. choose() clicks a
 * list preference and then picks the item at an index in its dialog.
 */
package com.ixlerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.ixlerel.android.activity.IxlerelPreferenceActivity;
import com.ixlerel.model.User;
import com.ixlerel.renjiand.preference.Preferences;
import com.ixlerel.renjiand.service.PingService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {
	private IxlerelPreferenceActivity activity;
	private SharedPreferences prefs;

	@Before
	public void open() {
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		activity = Robolectric.buildActivity(IxlerelPreferenceActivity.class).setup().get();
		// Clearing drops any service start made while the activity was built.
		shadowOf(app).clearStartedServices();
	}

	private void click(String key) {
		activity.findPreference(key).performClick(activity.getPreferenceScreen());
		idle();
	}

	private void choose(String key, int item) {
		click(key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	/**
	 * Null means no further service was recorded.
	 */
	private static String name(Intent service) {
		return service == null ? null : service.getComponent().getClassName();
	}

	@Test
	public void pingsOnOffStartsOrStopsPingsAndEnablesTheirCategory() {
		Preference interval = activity.findPreference("prefs_ping_interval");
		// The first click turns pings off: the interval is disabled, the service is stopped and
		// nothing is started. The second click reverses all three.
		click("prefs_pings_on");
		assertFalse(interval.isEnabled());
		assertEquals(PingService.class.getName(), name(shadowOf(app).getNextStoppedService()));
		assertNull(shadowOf(app).getNextStartedService());

		click("prefs_pings_on");
		assertTrue(interval.isEnabled());
		assertEquals(PingService.class.getName(), name(shadowOf(app).getNextStartedService()));
	}

	@Test
	public void intervalAndKindsRestartPings() {
		// Each change stops and restarts the service, so two stop-then-start pairs are recorded in
		// order. Interval item 1 reads back as 900000, and kinds item 2 reads back as "dm".
		choose("prefs_ping_interval", 1);
		assertEquals(900000, Preferences.getPingInterval(prefs));
		choose("prefs_ping_items", 2);
		assertEquals("dm", Preferences.getPingItems(prefs));
		for (int i = 0; i < 2; i++) {
			assertEquals(PingService.class.getName(), name(shadowOf(app).getNextStoppedService()));
			assertEquals(PingService.class.getName(), name(shadowOf(app).getNextStartedService()));
		}
	}

	@Test
	public void pageCountPictureQualityAndLocationTakeEffect() {
		User user = signIn(register("pages"));
		// 11 statuses are posted, one more than page count item 0 allows. The app's timeline
		// returning 10 proves the limit is applied.
		for (int i = 0; i < 11; i++)
			clientOf(user).say("s" + i, null, null, null);
		choose("prefs_page_count", 0);
		assertEquals(10, app.getIxlerel().getUserTimeline(user.getId().toString()).size());
		choose("prefs_picture_quality", 2);
		assertEquals(60, Preferences.getUploadPictureQuality(prefs));
		click("prefs_use_location");
		assertTrue(Preferences.USING_LOCATION);
	}

	/**
	 * The real tab code lets MainActivity start its tab activities, which load the avatar;
	 * NoSdkSandbox answers the sandbox check they trigger on newer API levels.
	 */
	@Test
	@Config(shadows = {AppTestCase.RealActivityGroup.class, AppTestCase.RealTabActivity.class, AppTestCase.RealTabHost.class,
			AppTestCase.RealTabSpec.class, AppTestCase.NoSdkSandbox.class})
	public void clearCacheEmptiesTheImageCachesAndToasts() throws Exception {
		User me = signIn(register("cache"));
		// The status's sender avatar url is what the main screen's timeline loads into the caches.
		String avatar = TimelineTest.say(me, "头像").getSender().getAvatar();
		Robolectric.buildActivity(MainActivity.class).setup();
		ImageLoader loader = ImageLoader.getInstance();
		// Polls up to 500 times, 20 ms apart (about 10 s), idling each time until the memory cache
		// holds the avatar.
		for (int i = 0; i < 500 && !cached(loader, avatar); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(cached(loader, avatar));
		assertTrue(loader.getDiskCache().get(avatar).exists());
		// Clearing the cache empties the memory cache, deletes the disk file and toasts the
		// success text.
		click("prefs_clear_cache");

		assertTrue(loader.getMemoryCache().keys().isEmpty());
		assertFalse(loader.getDiskCache().get(avatar).exists());
		assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Memory-cache keys start with the url followed by "_" and more text, so a key is matched by
	 * that prefix, not by equality.
	 */
	private static boolean cached(ImageLoader loader, String url) {
		for (String key : loader.getMemoryCache().keys())
			if (key.startsWith(url + "_"))
				return true;
		return false;
	}

	@Test
	public void storedSettingsLoadWhenTheAppStarts() {
		// The preferences are written before app.onCreate(), which loads them into Preferences:
		// PAGE_COUNT becomes "50" and USING_LOCATION becomes true.
		prefs.edit().putString("prefs_page_count", "50").putBoolean("prefs_use_location", true).commit();
		app.onCreate();
		assertEquals("50", Preferences.PAGE_COUNT);
		assertTrue(Preferences.USING_LOCATION);
	}
}
