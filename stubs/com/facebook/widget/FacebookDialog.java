/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook.widget;

import android.os.Bundle;

public class FacebookDialog
{
	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class PendingCall {}
}
