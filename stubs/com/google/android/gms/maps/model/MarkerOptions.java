/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions
{
	String snippet = null;
	LatLng position = null;
	boolean draggable = false;

	/** Nothing is drawn, so the title shows nowhere. */
	public MarkerOptions title(String title)
	{
		// The title is dropped, while Play services keeps it and gives it back through getTitle.
		return this;
	}

	public MarkerOptions snippet(String snippet)
	{
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
		return this;
	}
}
