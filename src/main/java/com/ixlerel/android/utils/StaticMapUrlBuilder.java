package com.ixlerel.android.utils;

import com.ixlerel.android.Constants;

/**
 * The url of a static map centred on a location and marking it.
 */
public class StaticMapUrlBuilder {
	private String location;

	/**
	 * @param location "latitude,longitude"
	 */
	public StaticMapUrlBuilder(String location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return String.format(Constants.STATIC_MAP_URL_TPL, location, location);
	}
}
