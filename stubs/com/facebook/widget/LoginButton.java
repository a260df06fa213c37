/*
 * Stand-in for the Facebook SDK 3.x, a sign-in service that is not rebuilt here: it signs in the
 * account handed to Session.setAccount, and with none the login fails.
 */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

/** Its click logs in with the active session, then runs the listener given to setOnClickListener. */
public class LoginButton extends Button
{
	public interface UserInfoChangedCallback
	{
		void onUserInfoFetched(GraphUser user);
	}

	private String[] readPermissions = new String[0];
	private UserInfoChangedCallback userInfoChangedCallback = null;
	private OnClickListener onClickListener = null;

	public LoginButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				LoginButton.this.login();
				if (LoginButton.this.onClickListener != null) LoginButton.this.onClickListener.onClick(v);
			}
		});
	}

	public void setReadPermissions(String... permissions)
	{
		this.readPermissions = permissions;
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback)
	{
		this.userInfoChangedCallback = callback;
	}

	@Override
	public void setOnClickListener(OnClickListener listener)
	{
		this.onClickListener = listener;
	}

	private void login()
	{
		Session session = Session.getActiveSession();
		// Login and user fetch both happen at once inside the click; the SDK's button opens a
		// login screen and fetches the user later by a request.
		GraphUser user = session != null ? session.openForRead(this.readPermissions) : null;
		if (user != null && this.userInfoChangedCallback != null) this.userInfoChangedCallback.onUserInfoFetched(user);
	}
}
