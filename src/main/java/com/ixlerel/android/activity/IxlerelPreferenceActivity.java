package com.ixlerel.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.ixlerel.android.R;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.utils.NotificationUtils;
import com.ixlerel.renjiand.preference.Preferences;

import java.io.IOException;

/**
 * Settings screen; most changes either restart the background service or update static values in
 * Preferences.
 */
public class IxlerelPreferenceActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// ping settings category, toggled by the pings_on preference
		final Preference pingCategory = getPreferenceScreen().findPreference("prefs_category_ping_key");
		
		// enable/disable prefs category according to user preference for pings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Sets the initial state from the stored value; the pings_on listener below keeps it in
		// step afterwards.
		pingCategory.setEnabled(Preferences.isPingsOn(prefs));
				
		// manage what happens if the user changes the interval between updates
		getPreferenceScreen().findPreference("prefs_ping_interval").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A new interval only takes effect once the service restarts.
				IxlerelD.get(IxlerelPreferenceActivity.this).restartIxlerelSerivceIfNeeded(false);
				return true;
			}
		});
		
		// manage what happens if the user changes the pings_on 
		getPreferenceScreen().findPreference("prefs_pings_on").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The new value is stored first: restartIxlerelSerivceIfNeeded(false) reads the
				// stored one, which is otherwise not updated until this listener returns true.
				((CheckBoxPreference) preference).setChecked((Boolean) newValue);
				IxlerelD.get(IxlerelPreferenceActivity.this).restartIxlerelSerivceIfNeeded((Boolean) newValue);
				pingCategory.setEnabled((Boolean) newValue);
				return true;
			}
		});
		
		// manage what happens if the user changes the allowed kind of pings to notify
		getPreferenceScreen().findPreference("prefs_ping_items").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				IxlerelD.get(IxlerelPreferenceActivity.this).restartIxlerelSerivceIfNeeded(true);
				return true;
			}
		});
		
		// manage the use of location
		getPreferenceScreen().findPreference("prefs_use_location").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Stored statically so other code sees the change without reading preferences
				// again.
				Preferences.USING_LOCATION = (Boolean) newValue;
				return true;
			}
		});
		
		getPreferenceScreen().findPreference("prefs_page_count").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Kept as the raw string the preference delivers.
				Preferences.PAGE_COUNT = (String) newValue;
				return true;
			}
		});
		
		getPreferenceScreen().findPreference("prefs_clear_cache").setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			// Both success and failure messages go through toastError.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				try {
					IxlerelD.get(IxlerelPreferenceActivity.this).clearCache();
					NotificationUtils.toastError(IxlerelPreferenceActivity.this, "清除缓存成功");
				} catch (IOException e) {
					NotificationUtils.toastError(IxlerelPreferenceActivity.this, "清除缓存出错，请稍后再试");
				}
				// Returns false so the change is not stored; the preference only triggers the
				// clearing.
				return false;
			}
		});
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String key = preference.getKey();
		if ("prefs_clear_cache".equals(key)) {
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
}
