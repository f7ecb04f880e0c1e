package com.ixlerel.android.utils;

import android.content.Intent;
import android.provider.MediaStore;

public class IntentUtils {
	/**
	 * Picks a picture from the gallery; the result's data is its content uri.
	 */
	public static Intent newSelectPictureIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
}
