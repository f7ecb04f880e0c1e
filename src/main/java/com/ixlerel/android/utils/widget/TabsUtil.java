/*
 * Builds one tab for a TabHost. The indicator is made from a label and a drawable resource, and
 * the content is an Intent that starts the given activity class. The intent always carries the tab
 * tag under a shared key, plus any string extras copied from the map, and the finished spec is
 * appended to the host.
 */
package com.ixlerel.android.utils.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import com.ixlerel.android.Constants;

import java.util.Map;
import java.util.Set;

public class TabsUtil {
	public static void addTab(TabHost tabHost, String tag, int iconId, String label, Class<?> activityClass) {
		addTab(tabHost, tag, iconId, label, activityClass, null);
	}

	public static void addTab(TabHost tabHost, String tag, int iconId,
			String label, Class<?> activityClass,
			Map<String, String> intentExtras) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag);
		Context context = tabHost.getContext();
		spec.setIndicator(label, context.getResources().getDrawable(iconId));

		Intent intent = new Intent(context, activityClass);
		// Map entries are copied after this, so a map key equal to the tag key replaces the tag,
		// since putExtra overwrites by key.
		intent.putExtra(Constants.TAB_TAG_EXTRA_KEY, tag);
		if (intentExtras != null && !intentExtras.isEmpty()) {
			Set<Map.Entry<String, String>> entrySet = intentExtras.entrySet();
			for (Map.Entry<String, String> extra : entrySet) {
				intent.putExtra(extra.getKey(), extra.getValue());
			}
		}

		spec.setContent(intent);
		tabHost.addTab(spec);
	}
}
