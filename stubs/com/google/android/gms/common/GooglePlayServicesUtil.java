/*
 * Stand-in for Google Play services maps, which can't be had here: the map keeps its camera and
 * markers as plain state and draws nothing.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil
{
	/** What isGooglePlayServicesAvailable answers; only a test sets another status. */
	public static int status = ConnectionResult.SUCCESS;

	public static int isGooglePlayServicesAvailable(Context context)
	{
		// Answers the field and never looks at the device, unlike Play services.
		return status;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode)
	{
		return new AlertDialog.Builder(activity).setMessage("Google Play services: " + errorCode).create();
	}
}
