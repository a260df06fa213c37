/*
 * Robolectric tests for Facebook login from the home screen. Each test sets the account the
 * Session should answer with, clicks auth_button and reads back the profile stored as activated.
 * Together they pin which account fields land in which profile column, which permissions the login
 * asks for, the N/D placeholder for a missing region and phone, and that a failed login stores
 * nothing and leaves home open.
 */
package br.com.brirozo.vcnomgtv.android;

import static br.com.brirozo.vcnomgtv.android.Screens.activatedProfile;
import static br.com.brirozo.vcnomgtv.android.Screens.open;
import static br.com.brirozo.vcnomgtv.android.Screens.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.Profile;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest
{
	/**
	 * Stub user that answers only its name and properties taken from the given JSON. opt returns
	 * null for absent keys, which is how the missing location case is produced.
	 */
	private static GraphUser account(final String name, final JSONObject properties)
	{
		return new GraphUser() {
			public String getName()
			{
				return name;
			}

			public Object getProperty(String key)
			{
				return properties.opt(key);
			}
		};
	}

	/** Logs in through the home screen's Facebook button; answers the profile stored then. */
	private static Profile login(HomeActivity home)
	{
		home.findViewById(R.id.auth_button).performClick();
		return activatedProfile();
	}

	@After
	public void signOut()
	{
		// Cleared after each test so that an account set by one test cannot log in the next one.
		Session.setAccount(null);
	}

	@Test
	public void loginStoresProfileAndOpensSend() throws Exception
	{
		JSONObject location = new JSONObject().put("name", "Uberlândia, Minas Gerais");
		Session.setAccount(account("Carla", new JSONObject().put("email", "carla@example.com").put("location", location)));
		// The stored phone comes from the device's line number, not from the account.
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("3432100000");
		HomeActivity home = startHome(new Intent());
		Profile p = login(home);
		assertEquals("Carla|carla@example.com|Uberlândia, Minas Gerais|3432100000", p.getNome() + "|" + p.getEmail() + "|" + p.getRegiao() + "|" + p.getTelefone());
		// assertEquals on a list compares order too, so the permissions must be requested in
		// exactly this order.
		assertEquals(Arrays.asList("basic_info", "email", "user_location"), Session.getActiveSession().getPermissions());
		// After a login, the contract screen is expected to be started first and the send screen
		// after it.
		open(home, ContractActivity.class);
		open(home, SendActivity.class);
	}

	@Test
	public void missingLocationAndPhoneAreStoredAsND() throws Exception
	{
		Session.setAccount(account("Davi", new JSONObject().put("email", "davi@example.com")));
		Profile p = login(startHome(new Intent()));
		assertEquals("N/D|N/D", p.getRegiao() + "|" + p.getTelefone());
	}

	@Test
	public void noAccountStoresNothing()
	{
		HomeActivity home = startHome(new Intent());
		assertNull(login(home));
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());
		assertFalse(home.isFinishing());
		open(home, ContractActivity.class);
	}
}
