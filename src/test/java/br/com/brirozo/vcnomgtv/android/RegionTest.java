/*
 * Robolectric tests for SelectRegionActivity, the map screen that turns a location into region
 * text. A Geocoder shadow answers address lines keyed by latitude, and gps turns the GPS provider
 * on with a last known location, so each test decides which places exist. The tests cover the
 * camera centring, the marker snippet, the ok answer filling the form's region field, and location
 * updates rebuilding the marker until it is dragged. They also check listener removal on destroy
 * and the error paths for disabled providers, a location without an address and failing Play
 * Services.
 */
package br.com.brirozo.vcnomgtv.android;

import static br.com.brirozo.vcnomgtv.android.Screens.answer;
import static br.com.brirozo.vcnomgtv.android.Screens.createProfile;
import static br.com.brirozo.vcnomgtv.android.Screens.open;
import static br.com.brirozo.vcnomgtv.android.Screens.openForm;
import static br.com.brirozo.vcnomgtv.android.Screens.string;
import static br.com.brirozo.vcnomgtv.android.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import br.com.brirozo.intertv.vcnomgtv.android.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegionTest.PlacesGeocoder.class)
public class RegionTest
{
	/** Answers the address line put under a latitude, and an empty list elsewhere. */
	@Implements(Geocoder.class)
	public static class PlacesGeocoder
	{
		/**
		 * Static and shared by every test, so clear empties it after each one. Keys must match the
		 * latitude exactly, because HashMap compares the boxed Double values.
		 */
		static final Map<Double, String> places = new HashMap<Double, String>();

		@Implementation
		protected static boolean isPresent()
		{
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
		{
			List<Address> addresses = new ArrayList<Address>();
			if (places.containsKey(latitude))
			{
				Address address = new Address(Locale.getDefault());
				address.setAddressLine(0, places.get(latitude));
				addresses.add(address);
			}
			return addresses;
		}
	}

	@After
	public void clear()
	{
		PlacesGeocoder.places.clear();
		// Restores the Play Services status that errorPaths changes, so later tests start from
		// SUCCESS.
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
	}

	static Location fix(double latitude, long time)
	{
		// Builds a GPS location at the given latitude, a longitude shared by all tests, and the
		// given time in milliseconds.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(-43.94);
		location.setTime(time);
		return location;
	}

	static ShadowLocationManager gps(Location last)
	{
		ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The screen centres on this location when it starts, before any update arrives.
		lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
		return lm;
	}

	private static GoogleMap map(SelectRegionActivity region)
	{
		return ((MapFragment) region.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void formRegionComesFromTheMap()
	{
		PlacesGeocoder.places.put(-19.92, "Praça Sete, Belo Horizonte");
		ShadowLocationManager lm = gps(fix(-19.92, 1000));
		SignUpActivity form = openForm();
		form.findViewById(R.id.region_button).performClick();
		// The intent the form started is handed to the region screen, so it runs exactly as the
		// form requested.
		ActivityController<SelectRegionActivity> screen = Robolectric.buildActivity(SelectRegionActivity.class, shadowOf(form).getNextStartedActivity()).setup();
		SelectRegionActivity region = screen.get();
		GoogleMap map = map(region);
		assertEquals(-19.92, map.getCameraTarget().latitude, 0);
		// The screen starts centred on the last known location at zoom 15, with the geocoded line
		// as the marker snippet.
		assertEquals(15, map.getCameraZoom(), 0);
		assertEquals("Praça Sete, Belo Horizonte", map.getMarkers().get(0).getSnippet());

		// ok answers the form, whose region field then holds the snippet text.
		region.findViewById(R.id.ok_button).performClick();
		answer(form, region);
		assertEquals("Praça Sete, Belo Horizonte", text(form, R.id.region_edit_text));
		screen.pause().stop().destroy();
		// After destroy, no location listener may remain registered.
		assertTrue(lm.getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void newFixRebuildsMarkerUntilItIsDragged()
	{
		PlacesGeocoder.places.put(-19.92, "Praça Sete");
		PlacesGeocoder.places.put(-19.93, "Savassi");
		PlacesGeocoder.places.put(-19.94, "Funcionários");
		ShadowLocationManager lm = gps(fix(-19.92, 1000));
		SelectRegionActivity region = Robolectric.setupActivity(SelectRegionActivity.class);
		GoogleMap map = map(region);

		// A newer location replaces the marker, geocodes a new snippet and recentres the camera,
		// still leaving exactly one marker.
		lm.simulateLocation(fix(-19.93, 10000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals("Savassi", marker.getSnippet());
		assertEquals(-19.93, map.getCameraTarget().latitude, 0);

		// Dragging geocodes the new position; after that, a further location update must leave the
		// same marker where it was dropped.
		map.dragMarker(marker, new LatLng(-19.94, -43.94));
		assertEquals("Funcionários", marker.getSnippet());
		lm.simulateLocation(fix(-19.92, 20000));
		shadowOf(Looper.getMainLooper()).idle();
		// The same Marker instance and the dragged latitude show the update neither rebuilt nor
		// moved it.
		assertEquals(marker, map.getMarkers().get(0));
		assertEquals(-19.94, marker.getPosition().latitude, 0);
	}

	@Test
	public void errorPaths()
	{
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With every provider off, the screen shows error_access_gps and closes.
		for (String provider : manager.getAllProviders())
			shadowOf(manager).setProviderEnabled(provider, false);
		SelectRegionActivity region = Robolectric.setupActivity(SelectRegionActivity.class);
		assertEquals(string(R.string.error_access_gps), ShadowToast.getTextOfLatestToast());
		assertTrue(region.isFinishing());

		// GPS on but no last known location gives error_access_location and closes the screen.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		region = Robolectric.setupActivity(SelectRegionActivity.class);
		assertEquals(string(R.string.error_access_location), ShadowToast.getTextOfLatestToast());
		assertTrue(region.isFinishing());

		// A fix with no address: the send screen tells the viewer.
		gps(fix(-19.92, 1000));
		createProfile("Ana", "ana@example.com");
		SendActivity send = Robolectric.setupActivity(SendActivity.class);
		// Cleared so that the toast checked below can only have come from the send screen.
		ShadowToast.reset();
		send.findViewById(R.id.location_button).performClick();
		region = open(send, SelectRegionActivity.class);
		// A location without an address answers RESULT_FIRST_USER instead of a region; send turns
		// that code into the location error toast.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(region).getResultCode());
		answer(send, region);
		assertEquals(string(R.string.error_access_location), ShadowToast.getTextOfLatestToast());

		// Makes the Play Services check fail: the screen shows a dialog and stays open, and closes
		// only once the dialog is dismissed and the looper has run.
		GooglePlayServicesUtil.status = 2;
		region = Robolectric.setupActivity(SelectRegionActivity.class);
		assertFalse(region.isFinishing());
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(region.isFinishing());
	}
}
