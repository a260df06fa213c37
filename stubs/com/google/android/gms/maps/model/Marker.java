/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker
{
	private final List<Marker> map;
	private final boolean draggable;
	private LatLng position;
	private String snippet;

	public Marker(List<Marker> map, MarkerOptions options)
	{
		this.map = map;
		this.snippet = options.snippet;
		this.position = options.position;
		this.draggable = options.draggable;
	}

	public LatLng getPosition()
	{
		return this.position;
	}

	public void setPosition(LatLng position)
	{
		this.position = position;
	}

	public String getSnippet()
	{
		return this.snippet;
	}

	public void setSnippet(String snippet)
	{
		this.snippet = snippet;
	}

	public boolean isDraggable()
	{
		return this.draggable;
	}

	/** Nothing is drawn, so there is no info window to open. */
	public void showInfoWindow() {}

	/** Takes the marker off its map. */
	public void remove()
	{
		this.map.remove(this);
	}
}
