/*
 * Hosts the main tabs, each running its own list activity, and an options menu for refresh,
 * composing, logout and settings. onCreate hands its launch intent to onNewIntent, so the first
 * launch and later intents take the same path: build the tabs once, then, if an INIT_TAB index is
 * given, switch to that tab and refresh it. Stopping the activity also stops the application's
 * background service.
 */
package com.ixlerel.android;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TabHost;

import com.ixlerel.android.activity.IxlerelPreferenceActivity;
import com.ixlerel.android.contract.Refreshable;
import com.ixlerel.android.utils.widget.TabsUtil;
import com.ixlerel.model.Account;
import com.ixlerel.renjiand.preference.Preferences;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity {
    private static final int MENU_REFRESH = 1;
    private static final int MENU_SAY = 2;
    private static final int MENU_LOGOUT = 3;
    private static final int MENU_SETTINGS = 4;

    private TabHost tabHost;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        onNewIntent(getIntent());
    }

    private void initTabHost() {
        // Keeps the tabs from being added again when onNewIntent runs for a reused instance.
        if (this.tabHost == null) {
            this.tabHost = getTabHost();
            Map<String, String> intentExtras = new HashMap<String, String>(1);
            // Only the mentions tab gets this extra; Account.currentUser must already be set, or
            // getId() throws a NullPointerException.
            intentExtras.put("userId", Account.currentUser.getId().toString());
            // Tabs are added in this order, so INIT_TAB indices are 0 friends, 1 mentions, 2
            // recommend, 3 dm and 4 public.
            TabsUtil.addTab(tabHost, Constants.FRIENDS_TAG, R.drawable.ic_tab_timeline,
                    getString(R.string.tab_friends), StatusListActivity.class);
            TabsUtil.addTab(tabHost, Constants.MENTIONS_TAG, R.drawable.ic_tab_mention,
                    getString(R.string.tab_mentions), StatusListActivity.class, intentExtras);
            TabsUtil.addTab(tabHost, Constants.RECOMMEND_TAG, R.drawable.ic_tab_timeline,
                    getString(R.string.tab_recommend), StatusListActivity.class);
            TabsUtil.addTab(tabHost, Constants.DM_TAG, R.drawable.ic_tab_dm,
                    getString(R.string.tab_dm), DmListActivity.class);
            TabsUtil.addTab(tabHost, Constants.PUBLIC_TAG, R.drawable.ic_tab_public,
                    getString(R.string.tab_public), StatusListActivity.class);
        }

        // The title gets the account name appended, for example the app name followed by "
        // (user1)"; it stays unchanged when no username is known.
        if (Account.username != null) {
            setTitle(getString(R.string.app_name) + " (" + Account.username + ")");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
    	// Runs before anything uses the tab host, so the tabs exist even when this is reached from
    	// onCreate.
    	initTabHost();
    	super.onNewIntent(intent);
    	// -1 means no tab was requested, and the current tab is kept.
    	int initTab = intent.getIntExtra(Constants.INIT_TAB, -1);
    	if(initTab != -1) {
    		getTabHost().setCurrentTab(initTab);
    		// The tab's activity must implement Refreshable, or the cast below throws.
    		Activity a = getCurrentActivity();
    		((Refreshable)a).refresh();
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_REFRESH, 0, getString(R.string.refresh)).setIcon(
                R.drawable.ic_menu_refresh);
        menu.add(0, MENU_SAY, 0, getString(R.string.say)).setIcon(R.drawable.ic_menu_say);
        menu.add(0, MENU_LOGOUT, 0, getString(R.string.relogin)).setIcon(
                R.drawable.ic_menu_logout);
        menu.add(0, MENU_SETTINGS, 0, getString(R.string.settings)).setIcon(
                R.drawable.ic_menu_preferences);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case MENU_REFRESH: {
            // Refreshes only the visible tab's activity, which must implement Refreshable.
            Refreshable refreshable = (Refreshable) getCurrentActivity();
            refreshable.refresh();
            break;
        }
        case MENU_SAY: {
            Intent sayIntent = new Intent(MainActivity.this, SayActivity.class);
            startActivity(sayIntent);
            break;
        }
        case MENU_LOGOUT: {
            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
            // Preferences.logout runs before LoginActivity starts, whose onCreate reads saved
            // credentials and logs in automatically when both are present.
            Preferences.logout(IxlerelD.get(this), PreferenceManager.getDefaultSharedPreferences(this).edit());
            startActivity(loginIntent);
            // finish removes the main screen so Back does not return to the tabs after logout.
            finish();
            break;
        }
        case MENU_SETTINGS: {
            Intent settingsIntent = new Intent(this, IxlerelPreferenceActivity.class);
            startActivity(settingsIntent);
            break;
        }
        default:
            break;
        }
        // Falls through to the base class even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs whenever this screen leaves view, including when settings or the compose screen
        // opens over it.
        IxlerelD.get(this).stopIxlerelService();
    }
}
