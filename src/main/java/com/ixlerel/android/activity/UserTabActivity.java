/*
 * Tabbed host for one user's screens: a profile tab showing UserActivity and two tabs showing
 * StatusListActivity. The user id comes from an intent extra or, failing that, from the intent's
 * data URI, and every tab gets it under the "userId" extra. show and ShowMeListener are the entry
 * points that open it for a given id.
 */
package com.ixlerel.android.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;

import com.ixlerel.android.Constants;
import com.ixlerel.android.R;
import com.ixlerel.android.StatusListActivity;
import com.ixlerel.android.contract.ShowActivityListener;
import com.ixlerel.android.utils.widget.TabsUtil;

import java.util.HashMap;
import java.util.Map;

public class UserTabActivity extends TabActivity {
	public static final String USER_KEY = "USER_ACTIVITY_KEY";
	private TabHost tabHost;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before any tab content is attached, as window features must be.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		initUserId();
		initTabHost();
	}
	
	private void initTabHost() {
		// Guards against adding the tabs a second time.
		if (tabHost == null) {
			tabHost = getTabHost();
			
			// One shared map, so all three tabs get the same extras.
			final Map<String, String> intentExtras = new HashMap<String, String>(1);
			intentExtras.put("userId", this.userId);
			
			TabsUtil.addTab(tabHost, Constants.USER_TAB_PROFILE, R.drawable.ic_tab_profile,
					getString(R.string.tab_user_profile), UserActivity.class, intentExtras);
			
			TabsUtil.addTab(tabHost, Constants.USER_TAB_TIMELINE, R.drawable.ic_tab_user_timeline,
					getString(R.string.tab_user_timeline), StatusListActivity.class, intentExtras);
			
			
			TabsUtil.addTab(tabHost, Constants.USER_TAB_MENTION, R.drawable.ic_tab_mention,
					getString(R.string.tab_user_mention), StatusListActivity.class, intentExtras);
		}
	}
	
	private void initUserId() {
		this.userId = getIntent().getStringExtra(USER_KEY);
		if (TextUtils.isEmpty(this.userId)) {
			Uri uri = getIntent().getData();
			// Takes the URI's last path segment without its first character; a segment "xabc"
			// gives "abc".
			this.userId = uri.getLastPathSegment().substring(1);
		}
	}
	
	public static void show(Context ctx, String userId) {
		Intent intent = new Intent(ctx, UserTabActivity.class);
		intent.putExtra(USER_KEY, userId);
		
		ctx.startActivity(intent);
	}

	public static class ShowMeListener extends ShowActivityListener {
		private String userId;

		public ShowMeListener(Context ctx, String userId) {
			super(ctx);
			this.userId = userId;
		}

		public void onClick(View v) {
			// Opens the tabs for the id given at construction.
			UserTabActivity.show(ctx, userId);
		}
	}
}
