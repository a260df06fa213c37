/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		this.callback = callback;
	}

	/** Makes a new session, which tells the callback of its state, the active one. */
	public void onCreate(Bundle savedInstanceState)
	{
		// Always replaces the active session and ignores savedInstanceState, while the SDK's
		// helper keeps an active session that already exists.
		Session.setActiveSession(new Session(this.callback));
	}

	/** No Facebook screen is ever started here, so no result of one comes back. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {}
}
