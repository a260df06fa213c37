/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory
{
	public static CameraUpdate newLatLng(LatLng latLng)
	{
		return new CameraUpdate(latLng, Float.NaN);
	}

	public static CameraUpdate zoomTo(float zoom)
	{
		return new CameraUpdate(null, zoom);
	}
}
