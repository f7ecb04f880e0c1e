/*
 * Static file helpers: closing streams while logging close failures, writing a user's profile
 * bitmap as a JPEG into the directory returned by getProfileImageCacheDir, and appending text to a
 * log file. ensureCache sits between the two profile-image methods so the directory is created on
 * demand before a file is opened inside it.
 */
package com.ixlerel.android.utils.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.ixlerel.android.Constants;
import com.ixlerel.model.User;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class IOUtils {
	
	public static File getProfileImageCacheDir(Context context) {
		return null;
	}
	
	/**
	 * Null is accepted and ignored, and a failed close is logged instead of thrown, so callers can
	 * use this in finally blocks without their own try.
	 */
	public static void closeStream(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(Constants.LOG_TAG, "Could not close stream", e);
			}
		}
	}

	/**
	 * Returns false only when the file cannot be opened for writing; closeStream runs in both
	 * outcomes. A quality of 100 is the highest JPEG quality.
	 */
	public static boolean addProfileImageToCache(Context context, User user, Bitmap profileImage) {
		File profileImageCacheDir = ensureCache(context);
		// The file is named by the user's id, so a second call for the same user overwrites the
		// earlier image.
		File profileImageFile = new File(profileImageCacheDir, user.getId().toString()); 
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(profileImageFile);
			profileImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch(FileNotFoundException e) {
			return false;
		}finally {
			closeStream(fos);
		}
		return true;
	}
	
	/**
	 * Creates the directory and any missing parents when absent, then returns it either way.
	 */
	private static File ensureCache(Context context) {
		File profileImageCacheDir = getProfileImageCacheDir(context);
		if (!profileImageCacheDir.exists()) {
			profileImageCacheDir.mkdirs();
		}
		return profileImageCacheDir;
	}
	
	public static void appendLogFile(String result) {
		File logFile = new File("/mnt/sdcard/ixlerel.log");
		FileWriter writer = null;
		try {
			// The true flag opens the file in append mode. No line break is added, so the caller
			// must include its own separators.
			writer = new FileWriter(logFile, true);
			writer.append(result);
		} catch (Exception e) {
			
		}finally {
			closeStream(writer);
		}
	}
}
