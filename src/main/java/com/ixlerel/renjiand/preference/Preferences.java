package com.ixlerel.renjiand.preference;

import android.content.SharedPreferences;

import com.ixlerel.Ixlerel;
import com.ixlerel.android.Constants;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.model.Account;
import com.ixlerel.model.User;

/**
 * Reads and stores the settings, the credentials and the since ids the pings use.
 */
public class Preferences {
	private static final String SINCE_DM_ID = "since_dm_id";
	private static final String SINCE_FT_ID = "since_ft_id";
	private static final String SINCE_MENTION_ID = "since_mention_id";

	/** Statuses asked per page. */
	public static String PAGE_COUNT = Constants.DEFAULT_PAGE_COUNT;
	public static boolean USING_LOCATION = false;

	public static void loadFromPreferences(SharedPreferences prefs) {
		PAGE_COUNT = prefs.getString("prefs_page_count", Constants.DEFAULT_PAGE_COUNT);
		USING_LOCATION = prefs.getBoolean("prefs_use_location", false);
	}

	public static String getUsername(SharedPreferences prefs) {
		return prefs.getString(Constants.PREF_USERNAME, null);
	}

	public static String getPassword(SharedPreferences prefs) {
		return prefs.getString(Constants.PREF_PASSWORD, null);
	}

	/**
	 * Authenticates, then saves the user as with saveUserToPrefs.
	 */
	public static void loginUser(Ixlerel ixlerel, String username, String password,
			SharedPreferences.Editor editor) {
		saveUserToPrefs(ixlerel, ixlerel.authenticate(username, password), password, editor);
	}

	/**
	 * Puts the user's credentials on the Ixlerel and the Account, and stores them.
	 */
	public static void saveUserToPrefs(Ixlerel ixlerel, User user, String password,
			SharedPreferences.Editor editor) {
		ixlerel.setCredentials(user.getScreenName(), password);
		Account.username = user.getScreenName();
		Account.password = password;
		Account.currentUser = user;
		editor.putString(Constants.PREF_USERNAME, user.getScreenName())
				.putString(Constants.PREF_PASSWORD, password).commit();
	}

	/**
	 * Drops the credentials and stops the pings; the username stays stored for the login screen.
	 */
	public static void logout(IxlerelD ixlerelD, SharedPreferences.Editor editor) {
		ixlerelD.stopIxlerelService();
		ixlerelD.getIxlerel().setCredentials(null, null);
		Account.username = Account.password = null;
		Account.currentUser = null;
		editor.remove(Constants.PREF_PASSWORD).commit();
	}

	public static void storeSinceDmId(SharedPreferences.Editor editor, String id) {
		editor.putString(SINCE_DM_ID, id).commit();
	}

	public static void storeSinceFtId(SharedPreferences.Editor editor, String id) {
		editor.putString(SINCE_FT_ID, id).commit();
	}

	public static void storeSinceMentionId(SharedPreferences.Editor editor, String id) {
		editor.putString(SINCE_MENTION_ID, id).commit();
	}

	public static String getSinceDmId(SharedPreferences prefs) {
		return prefs.getString(SINCE_DM_ID, null);
	}

	public static String getSinceFtId(SharedPreferences prefs) {
		return prefs.getString(SINCE_FT_ID, null);
	}

	public static String getSinceMentionId(SharedPreferences prefs) {
		return prefs.getString(SINCE_MENTION_ID, null);
	}

	public static boolean isPingsOn(SharedPreferences prefs) {
		return prefs.getBoolean("prefs_pings_on", true);
	}

	/** Milliseconds between two pings. */
	public static long getPingInterval(SharedPreferences prefs) {
		return Long.parseLong(prefs.getString("prefs_ping_interval", "300000"));
	}

	/** The kinds to notify: holds "ft", "mt" and/or "dm". */
	public static String getPingItems(SharedPreferences prefs) {
		return prefs.getString("prefs_ping_items", "ft,mt,dm");
	}

	/** JPEG quality (0-100) of uploaded pictures. */
	public static int getUploadPictureQuality(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString("prefs_picture_quality", "80"));
	}
}
