/*
 * Shows the device's last known position as a draggable marker on a Google map and returns the
 * marker's geocoded address line to the caller. setMap checks that Play services are available,
 * looks for a last known fix, geocodes it, places the marker and asks for location updates. Each
 * update replaces the marker until a drag starts, which stops the updates. Ending a drag geocodes
 * the new position into the snippet, and okClicked returns that snippet. Play services missing, no
 * enabled provider or no last known fix all finish the activity.
 */
package br.com.brirozo.vcnomgtv.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/*
 * This class will handle the event to get the current
 * location of the user.
 * 
 * The location is going to be represented in 
 * the map, and, if it's wrong, the user is
 * going to be able to change that.
 */
public class SelectRegionActivity extends FragmentActivity implements LocationListener
{
	/**
	 * Request code used by SignUpActivity and SendActivity. Results are RESULT_OK with the address
	 * under the R.string.location extra, RESULT_CANCELED, or RESULT_FIRST_USER when the first fix
	 * cannot be turned into an address.
	 */
	public static final int REQUEST_LOCATION = 80;
	/**
	 * Maximum number of results asked of the Geocoder; getSnippet reads only the first.
	 */
	private static final int MAX_ADDRESSES = 1;
	/**
	 * Zoom level applied after each camera move, in both setMap and onLocationChanged.
	 */
	private static final float INITIAL_ZOOM = 15;
	
	//Time in milliseconds as minimum to update the location
	private static final long UPDATE_MIN_TIME = 3000;
	//Distance in meters to update the location
	private static final long UPDATE_MIN_DISTANCE = 10;
	
	/**
	 * Set only when Play services are available, so it stays null otherwise and onDestroy checks
	 * it.
	 */
	private LocationManager locationManager = null;
	private GoogleMap map;
	private MapFragment mapFragment;
	/**
	 * Replaced on every location update; okClicked reads its snippet as the result.
	 */
	private Marker marker;
	private Button okButton = null;
	private Button cancelButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_region);
		this.getReferences();
		this.setFonts();
		this.setMap();
	}
	
	private void getReferences()
	{
		this.mapFragment = ((MapFragment) this.getFragmentManager().findFragmentById(R.id.map));
		this.okButton = (Button) this.findViewById(R.id.ok_button);
		this.cancelButton = (Button) this.findViewById(R.id.cancel_button);
	}
	
	private void setFonts()
	{
		this.okButton.setTypeface(CustomFonts.VAGRON);
		this.cancelButton.setTypeface(CustomFonts.VAGRON);
	}

	private void setMap()
	{
		this.map = this.mapFragment.getMap();
		
		// When Play services are unavailable the error dialog is shown, and dismissing it finishes
		// the activity.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
		if (status != ConnectionResult.SUCCESS)
		{
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					SelectRegionActivity.this.finish();
				}
			});
			dialog.show();
			this.marker = null;
		}
		else
		{
			
			this.locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// With an empty Criteria and enabledOnly true, a null provider means no provider is
			// enabled, so the screen shows a toast and closes.
			String provider = this.locationManager.getBestProvider(criteria, true);
			
			Log.d("VcnoMGTV", "Best provider: " +provider);
			
			if (provider == null)
			{
				Toast.makeText(this, this.getResources().getString(R.string.error_access_gps), Toast.LENGTH_LONG).show();
				this.finish();
			}
			else
			{
				// If the chosen provider has no cached fix, each enabled provider is tried in turn
				// until one has a fix.
				Location location = this.locationManager.getLastKnownLocation(provider);
				if (location == null)
				{
					List<String> providers = locationManager.getProviders(true);
					for (String pro : providers)
					{
						Log.d("VcnoMGTV", "Fallback provider: " +pro);
						location = this.locationManager.getLastKnownLocation(pro);
						
						if (location != null) break;
					}
				}
				
				// With no fix anywhere the activity finishes without calling setResult, so the
				// caller sees RESULT_CANCELED.
				if (location == null)
				{					
					Toast.makeText(this, this.getResources().getString(R.string.error_access_location), Toast.LENGTH_LONG).show();
					this.finish();
				}
				else
				{
					LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					
					String snippet = SelectRegionActivity.getSnippet(currentLatLng, this);
					if (snippet == null)
					{
						// RESULT_FIRST_USER is what SignUpActivity reports as a location error.
						this.setResult(RESULT_FIRST_USER);
						this.finish();
					}
					else
					{
						// The address is looked up before the camera moves, so a failed lookup
						// closes the screen without showing the map. The camera is centred first
						// and then zoomed.
						this.map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
						this.map.moveCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM));
						
						// This override sets the new snippet but does not call showInfoWindow as
						// the base class does; it still inherits onMarkerDragStart, which stops
						// the location updates.
						this.map.setOnMarkerDragListener(new CustomMarkerDragListener(this) {
							
							@Override
							public void onMarkerDragEnd(Marker marker)
							{
								Log.d("VcnoMGTV", "Marker dragged");
								
								String snippet = SelectRegionActivity.getSnippet(marker.getPosition(), SelectRegionActivity.this);
								marker.setSnippet(snippet);
							}
						});
						
						MarkerOptions options = new MarkerOptions();
						options.title(this.getResources().getString(R.string.current_location))
								.snippet(snippet)
								.position(currentLatLng)
								.draggable(true);
						
						this.marker = this.map.addMarker(options);
						// Updates are requested only after the marker exists, because
						// onLocationChanged calls marker.remove().
						this.locationManager.requestLocationUpdates(provider, UPDATE_MIN_TIME, UPDATE_MIN_DISTANCE, this);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the first address line of the nearest match. It returns null on an I/O failure or a
	 * null or empty address list.
	 */
	private static String getSnippet(LatLng latLng, Context context)
	{
		String currentLocationInfo = null;
		// The device's default locale decides the language of the returned address line.
		Geocoder gc = new Geocoder(context, Locale.getDefault());

		try
		{
			List<Address> addresses = gc.getFromLocation(latLng.latitude, latLng.longitude, MAX_ADDRESSES);
			// A null list raises NullPointerException and an empty one raises
			// IndexOutOfBoundsException; both are caught below, leaving the result null.
			Address first = addresses.get(0);
			currentLocationInfo = first.getAddressLine(0);
			
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException | IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
		
		
		return currentLocationInfo;
	}
	
	/**
	 * The extra key is the text of R.string.location, the same key SignUpActivity reads. If the
	 * last geocode failed, the extra holds null.
	 */
	public void okClicked(View view)
	{
		String locationStr = this.getResources().getString(R.string.location);
		Intent resultIntent = new Intent();
		resultIntent.putExtra(locationStr, this.marker.getSnippet());
		this.setResult(RESULT_OK, resultIntent);
		this.finish();
	}
	
	/**
	 * Returns RESULT_CANCELED with no data, which SignUpActivity ignores.
	 */
	public void cancelClicked(View view)
	{
		this.setResult(RESULT_CANCELED, null);
		this.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the updates requested in setMap when no drag has stopped them already.
		if (this.locationManager != null) this.locationManager.removeUpdates(this);
	}
	
	/*
	 * LISTENERS
	 */
	public class CustomMarkerDragListener implements GoogleMap.OnMarkerDragListener
	{
		/**
		 * Passed to the Geocoder when a drag ends.
		 */
		private Context context;
		
		public CustomMarkerDragListener(Context context)
		{
			this.context = context;
		}
		
		@Override
		public void onMarkerDrag(Marker marker) {
			
		}

		@Override
		public void onMarkerDragEnd(Marker marker)
		{
			// Looks up the dropped position and shows the info window so the new address is
			// visible at once.
			String snippet = SelectRegionActivity.getSnippet(marker.getPosition(), this.context);
			marker.setSnippet(snippet);
			marker.showInfoWindow();
		}

		@Override
		public void onMarkerDragStart(Marker marker) {
			// Stops location updates when a drag begins, so a new fix cannot replace the marker
			// being moved; they are not requested again afterwards.
			SelectRegionActivity.this.locationManager.removeUpdates(SelectRegionActivity.this);
		}
	}
	
	@Override
	public void onLocationChanged(Location location)
	{
		// The snippet may be null if geocoding fails; the marker is still moved.
		LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
					
		String snippet = SelectRegionActivity.getSnippet(currentLatLng, this);
		this.map.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
		this.map.moveCamera(CameraUpdateFactory.zoomTo(INITIAL_ZOOM));
		
		MarkerOptions options = new MarkerOptions();
		options.title(this.getResources().getString(R.string.current_location))
				.snippet(snippet)
				.position(currentLatLng)
				.draggable(true);
		
		// The old marker is removed first so only one marker is on the map. It is non-null here
		// because updates start only after addMarker.
		this.marker.remove();
		this.marker = this.map.addMarker(options);
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
