/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook;

public enum SessionState
{
	/**
	 * Only three states; the SDK also has OPENING and CLOSED, among others.
	 */
	CREATED, OPENED, CLOSED_LOGIN_FAILED
}
