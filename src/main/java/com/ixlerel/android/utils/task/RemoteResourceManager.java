package com.ixlerel.android.utils.task;

import android.net.Uri;
import android.util.Log;

import com.ixlerel.android.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Observable;

/**
 * Keeps remote resources in a disk cache; observers are notified with the uri of each resource
 * a request has stored.
 */
public class RemoteResourceManager extends Observable {

	private DiskCache diskCache;

	/**
	 * @param name the cache's folder in the app's external folder
	 */
	public RemoteResourceManager(String name) {
		diskCache = new BasicDiskCache("IxlerelD", name);
	}

	public InputStream getInputStream(Uri uri) throws IOException {
		return diskCache.getInputStream(UriUtils.uriAsKey(uri));
	}

	public boolean exists(Uri uri) {
		return diskCache.exists(UriUtils.uriAsKey(uri));
	}

	public void invalide(Uri uri) {
		diskCache.invalide(UriUtils.uriAsKey(uri));
	}

	/**
	 * Downloads the resource in the background.
	 */
	public void request(final Uri uri) {
		new Thread() {
			public void run() {
				try {
					InputStream is = new URL(uri.toString()).openStream();
					diskCache.store(UriUtils.uriAsKey(uri), is);
					is.close();
					setChanged();
					notifyObservers(uri);
				} catch (IOException e) {
					Log.e(Constants.LOG_TAG, "request failed: " + uri, e);
				}
			}
		}.start();
	}
}
