/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.Arrays;
import java.util.List;

public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	private static GraphUser account = null;
	private static Session activeSession = null;

	private final StatusCallback callback;
	private SessionState state = SessionState.CREATED;
	private List<String> permissions = null;

	Session(StatusCallback callback)
	{
		this.callback = callback;
	}

	/** Hands in the account that the next login signs in (null: none). No app code calls it. */
	public static void setAccount(GraphUser user)
	{
		Session.account = user;
	}

	static void setActiveSession(Session session)
	{
		Session.activeSession = session;
	}

	public static Session getActiveSession()
	{
		return Session.activeSession;
	}

	public SessionState getState()
	{
		return this.state;
	}

	public List<String> getPermissions()
	{
		return this.permissions;
	}

	/** Logs in with the read permissions and answers the signed-in user, or null when it fails. */
	public GraphUser openForRead(String... permissions)
	{
		this.permissions = Arrays.asList(permissions);
		// Logs in at once and calls the callback before returning the account, unlike the SDK's
		// openForRead, which takes an OpenRequest, returns nothing and reports the user later.
		this.state = Session.account != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		Exception exception = Session.account != null ? null : new Exception("Login failed: no Facebook account");
		if (this.callback != null) this.callback.call(this, this.state, exception);
		return Session.account;
	}
}
