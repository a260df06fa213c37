/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.maps.model;

public class LatLng
{
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude)
	{
		// Stored as given; Play services clamps the latitude and wraps the longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
