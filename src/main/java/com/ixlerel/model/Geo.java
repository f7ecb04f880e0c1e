/*
 * Serializable latitude and longitude pair built from an Android Location or from a JSON object.
 */
package com.ixlerel.model;

import android.location.Location;

import com.ixlerel.android.utils.json.SimpleJson;

import java.io.Serializable;

/**
 * Represent Latitude and Longtitude
 */
public class Geo implements Serializable{
	public double longitude;
	public double latitude;
	public Geo( double longitude,double latitude){
		this.longitude = longitude;
		this.latitude = latitude;
	}
	/**
	 * A null location gives a null Geo, not an exception.
	 */
	public static Geo fromLocation(Location location){
		if (location == null)
			return null;
		return new Geo(location.getLongitude(),location.getLatitude());
	}
	public static Geo fromJSON(SimpleJson json){
		return new Geo(json.getDouble("long"), json.getDouble("lat"));
	}
	/**
	 * Latitude comes first, so a point built as Geo(116.4, 39.9) prints as "39.9,116.4".
	 */
	public String toString(){
		return new StringBuilder().append(latitude).append(",").append(longitude).toString();
	}
}
