/*
 * Sets up the process-wide state when the app starts. In order, it initializes the image loader,
 * creates an "IxlerelD" folder on external storage, builds the single Ixlerel instance, loads the
 * saved preferences and starts CheckUpdateService. It also owns one location listener that every
 * screen shares: callers attach observers to it and register or unregister it with the system
 * LocationManager. Helpers start and stop PingService.
 */
package com.ixlerel.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.github.droidfu.imageloader.ImageLoader;
import com.ixlerel.Ixlerel;
import com.ixlerel.renjiand.location.BetterLocationListener;
import com.ixlerel.renjiand.location.LocationException;
import com.ixlerel.renjiand.preference.Preferences;
import com.ixlerel.renjiand.service.CheckUpdateService;
import com.ixlerel.renjiand.service.PingService;

import java.io.File;
import java.io.IOException;
import java.util.Observer;

/**
 * The application class.
 */
public class IxlerelD extends Application {

	/**
	 * Created once in onCreate and handed out by getIxlerel, so every activity talks to the same
	 * instance.
	 */
	private Ixlerel ixlerel;
	
	/**
	 * Shared by every caller: removeLocationUpdates unregisters this one object no matter which
	 * screen registered it.
	 */
	private BetterLocationListener mIxlerelLocationListener = new BetterLocationListener();

	/**
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		loadResourceManagers();
		mkExternalStorage();
		loadIxlerel();
		initPreferences();
		// Runs on each process start, after preferences have been loaded on the line above.
		startCheckUpdaetService();
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the ping service started by restartIxlerelSerivceIfNeeded.
		stopIxlerelService();
	}

	public void clearCache() throws IOException {
		// Clears both the in-memory and the on-disk image caches; an IOException from the file
		// side is passed to the caller.
		ImageLoader.getImageCache().clearMemAndFileCache();
	}

	/**
	 * Load preferences from the default shared preferences.
	 */
	private void initPreferences() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Preferences.loadFromPreferences(prefs);
	}

	private void loadIxlerel() {
		ixlerel = new Ixlerel();
	}

	public Ixlerel getIxlerel() {
		return ixlerel;
	}

	private void loadResourceManagers() {
		ImageLoader.initialize(this);
	}

	/**
	 * The result of mkdirs is ignored, so an existing folder or a failed create is not reported;
	 * getExternalStorageDir rebuilds the same path without creating it.
	 */
	private void mkExternalStorage() {
		(new File(Environment.getExternalStorageDirectory(), "IxlerelD"))
				.mkdirs();
	}

	public File getExternalStorageDir() {
		return new File(Environment.getExternalStorageDirectory(), "IxlerelD");
	}

	/**
	 * Get the IxlerelD instance with an activity.
	 */
	public static IxlerelD get(Activity activity) {
		// The cast throws ClassCastException if the activity's application is not an IxlerelD.
		return (IxlerelD) activity.getApplication();
	}

	@Override
	public void onLowMemory() {
		ImageLoader.clearCache();
		super.onLowMemory();
	}

	/**
	 * The ping service is always stopped first and then started again only if force is true or the
	 * pings preference is on, so force=false with pings off just stops it.
	 */
	public void restartIxlerelSerivceIfNeeded(boolean force) {
		stopIxlerelService();

		if (force
				|| Preferences.isPingsOn(PreferenceManager
						.getDefaultSharedPreferences(this))) {
			startService(new Intent(this, PingService.class));
		}
	}
	
	public void stopIxlerelService() {
		stopService(new Intent(this, PingService.class));
	}
	
	public void startCheckUpdaetService() {
		startService(new Intent(this, CheckUpdateService.class));
	}
	
	/**
	 * Register the location listener for updates.
	 */
	public BetterLocationListener requestLocationUpdates(boolean isGPSFix) {
		LocationManager locationManager 
			= (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		mIxlerelLocationListener.register(locationManager, isGPSFix);
		return mIxlerelLocationListener;
	}
	
	/**
	 * The observer is added before registering, and registration always asks for a GPS fix.
	 */
	public BetterLocationListener requetLocationUpdate(Observer observer) {
		mIxlerelLocationListener.addObserver(observer);
		return requestLocationUpdates(true);
	}
	
	public void removeLocationUpdates() {
		LocationManager locationManager 
		= (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		mIxlerelLocationListener.unregister(locationManager);
	}
	
	/**
	 * After removing this observer, the whole listener is unregistered, even if other observers
	 * are still attached.
	 */
	public void removeLocationUpdates(Observer observer) {
		mIxlerelLocationListener.deleteObserver(observer);
		removeLocationUpdates();
	}

	public Location getLastKnowLocation() {
		return mIxlerelLocationListener.getLastKnowLocation();
	}

	/**
	 * Throws LocationException when the shared listener has no last location yet.
	 */
	public Location getLastKnowLocationOrThrow() {
		Location location = getLastKnowLocation();
		if(location == null) throw new LocationException();
		return location;
	}
	

}
