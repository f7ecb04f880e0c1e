package com.ixlerel.renjiand.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.android.IxlerelD;
import com.ixlerel.android.R;
import com.ixlerel.model.UpdateInfo;

/**
 * Asks for the latest version once; when it is newer than this one, a notification opens its
 * download link. The service then stops.
 */
public class CheckUpdateService extends IntentService {

	public CheckUpdateService() {
		super("CheckUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			UpdateInfo info = ((IxlerelD) getApplication()).getIxlerel().getUpdateInfo();
			if (isNewer(info.getVersion(), Constants.CURRENT_VERSION)) {
				PingService.showNotification(this, R.id.app_notification_update, "发现新版本 " + info.getVersion() + "，点击下载",
						new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
			}
		} catch (RuntimeException e) {
			Log.w(Constants.LOG_TAG, e);
		}
	}

	/**
	 * Compares dotted versions number by number.
	 */
	static boolean isNewer(String version, String current) {
		String[] a = version.split("\\."), b = current.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}
}
