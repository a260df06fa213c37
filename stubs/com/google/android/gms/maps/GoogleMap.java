/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap
{
	public interface OnMarkerDragListener
	{
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	private LatLng cameraTarget = null;
	private float cameraZoom = 0;
	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerDragListener dragListener = null;

	public void moveCamera(CameraUpdate update)
	{
		if (update.target != null) this.cameraTarget = update.target;
		if (!Float.isNaN(update.zoom)) this.cameraZoom = update.zoom;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(this.markers, options);
		this.markers.add(marker);
		return marker;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener)
	{
		this.dragListener = listener;
	}

	public LatLng getCameraTarget()
	{
		return this.cameraTarget;
	}

	public float getCameraZoom()
	{
		return this.cameraZoom;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMarkers()
	{
		return this.markers;
	}

	/** What a user's drag of a draggable marker to a new place does. */
	public void dragMarker(Marker marker, LatLng to)
	{
		// Play services has no such method: there, a user's touch drives the listener, and
		// onMarkerDrag is called many times while the marker moves.
		if (!marker.isDraggable()) return;
		if (this.dragListener != null) this.dragListener.onMarkerDragStart(marker);
		marker.setPosition(to);
		if (this.dragListener != null)
		{
			this.dragListener.onMarkerDrag(marker);
			this.dragListener.onMarkerDragEnd(marker);
		}
	}
}
