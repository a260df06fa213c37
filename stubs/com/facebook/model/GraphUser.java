/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook.model;

public interface GraphUser
{
	String getName();

	/** A property of the user: a String, or a JSONObject such as "location" with its "name". */
	Object getProperty(String name);
}
