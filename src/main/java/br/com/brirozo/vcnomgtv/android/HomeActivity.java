/*
 * Home screen that decides whether the user goes straight to SendActivity or must log in or sign
 * up first. onCreate records any image or video shared to the app and schedules load two seconds
 * later. load opens the profile database and wires the Facebook button. onDatabaseProfileReady
 * then either forwards an activated profile, with the shared media, to SendActivity, or shows the
 * login, sign-up and Facebook buttons. Sign-up and Facebook login both pass through
 * ContractActivity first, and onActivityResult tells the two apart by request code.
 */
package br.com.brirozo.vcnomgtv.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.DatabaseProfiles;
import br.com.brirozo.vcnomgtv.android.db.Profile;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;
import br.com.brirozo.vcnomgtv.android.utils.Utility;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.LoginButton;

import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements DatabaseProfiles.DatabaseProfileCallback,
Session.StatusCallback, FacebookDialog.Callback
{
	/**
	 * Request codes that tell the two ContractActivity launches apart in onActivityResult; any
	 * other code is passed on to the Facebook helper.
	 */
	public static final int CONTRACT_SIGNUP_REQUEST = 25923;
	public static final int CONTRACT_FACEBOOK_REQUEST = 37240;
	
	private Button entrarButton = null;
	private Button cadastrarButton = null;
	private LoginButton entrarFacebookButton = null;
	private TextView carregandoText = null;
	
	/**
	 * Built first in onCreate with this as its Session.StatusCallback, so session changes reach
	 * call; it also receives activity results that match neither contract code.
	 */
	private UiLifecycleHelper uiHelper = null;
	private HomeFragment homeFragment = null;
	
	/**
	 * Stays null until load runs two seconds after onCreate, which is why onDestroy checks it
	 * before deinit.
	 */
	private DatabaseProfiles dp = null;
	private Handler mHandler = null;
	
	/**
	 * Read only in onDatabaseProfileReady: when true, an activated profile skips the home screen
	 * entirely.
	 */
	private boolean auto_login = true;
	/**
	 * Path from the first element of Utility.getInfosFromURI for a shared stream, sent on as
	 * MEDIA_LOCATION; at most one of the pair is set because the MIME branches exclude each other.
	 */
	private String send_image = null;
	private String send_video = null;
	/**
	 * Static reference to the most recently created HomeActivity, assigned in onCreate.
	 */
	public static HomeActivity instance = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.uiHelper = new UiLifecycleHelper(this, this);
		this.uiHelper.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		
		// Only ACTION_SEND with a MIME type is handled; an "image/" or "video/" prefix picks the
		// field, and any other type leaves both null.
		if (Intent.ACTION_SEND.equals(action) && type != null)
		{
			if (type.startsWith("image/"))
			{
				Uri send_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String infos[] = Utility.getInfosFromURI(this, send_uri);
				// A null result from getInfosFromURI leaves the field null, so the launch behaves
				// as if nothing was shared.
				if (infos != null) this.send_image = infos[0];
				Log.d("VcnoMGTV", "URI: " + this.send_image);
			}
			else if (type.startsWith("video/"))
			{
				Uri send_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
				String infos[] = Utility.getInfosFromURI(this, send_uri);
				if (infos != null) this.send_video = infos[0];
				Log.d("VcnoMGTV", "URI: " + this.send_video);
			}
		}
		
		// The layout must be set before getReferences, since findViewById searches it, and
		// loadFonts runs before setFonts, which applies CustomFonts.VAGRON.
		this.setContentView(R.layout.activity_home);
		
		CustomFonts.loadFonts(this);
		HomeActivity.instance = this;
		this.getReferences();
		this.setFonts();
		
		this.mHandler = new Handler();
		// Create runnable for posting
	    final Runnable mUpdateResults = new Runnable() {
	        public void run() {
	            // This runs 2 s after onCreate, unless onDestroy removed it first. Until then dp is
	            // null and the Facebook button has no permissions or listeners, so onDestroy checks
	            // dp for null.
	            HomeActivity.this.load(savedInstanceState);
	        }
	    };
	    
	    int delay = 2000; // delay for 2 sec.
	    
	    // Posted on a Handler created on the main thread, so load runs on the UI thread;
	    // savedInstanceState is captured through the final parameter.
	    mHandler.postDelayed(mUpdateResults, delay);
	}

	private void load(Bundle savedInstanceState)
	{
		this.dp = new DatabaseProfiles(this);
		// The callback is registered before syncInit so it is in place when initialisation starts.
		this.dp.setDatabaseCallback(this);
		this.dp.syncInit();

		// After recreation the fragment manager has restored HomeFragment, so it is looked up
		// instead of being added a second time.
		if (savedInstanceState == null) {
			// Add the fragment on initial activity setup
			this.homeFragment = new HomeFragment();
			this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, this.homeFragment).commit();
		} else {
			this.homeFragment = (HomeFragment) this.getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
		
		this.entrarFacebookButton.setReadPermissions("basic_info", "email", "user_location");
		this.entrarFacebookButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
		    @Override
		    public void onUserInfoFetched(GraphUser user) {
		        // Acts only when Facebook returned a user and no profile is activated yet, so an
		        // existing profile is never duplicated.
		        if (user != null && dp.getActivatedProfile() == null)
		        {
		        	String loc_name = null;
		        	String name = user.getName();
		        	String email = (String) user.getProperty("email");
		        	// Any exception while reading the location object leaves loc_name null, which
		        	// becomes "N/D" below.
		        	try
		        	{
		        		loc_name = ((JSONObject) user.getProperty("location")).getString("name");
		        		Log.d("VcnoMGTV", "Location name: " +loc_name);
		        	}
		        	catch (Exception e) {}
		        	
		        	final TelephonyManager tMgr =(TelephonyManager)HomeActivity.this.getSystemService(Context.TELEPHONY_SERVICE);
		        	String phone = tMgr.getLine1Number();
		        	// Missing phone or location becomes "N/D", so createProfile always gets
		        	// non-empty values for those two.
		        	if (phone == null || phone.isEmpty()) phone = "N/D";
		        	if (loc_name == null || loc_name.isEmpty()) loc_name = "N/D";
		        	
		        	Log.d("VcnoMGTV", "Facebook User Info: " + name);
		            Log.d("VcnoMGTV", "Facebook User Info: " + email);
		            Log.d("VcnoMGTV", "Facebook User Info: " + loc_name);
		            Log.d("VcnoMGTV", "User Phone: " + phone);
		            
		            // On success this opens SendActivity with the same MEDIA_TYPE and
		            // MEDIA_LOCATION extras as onDatabaseProfileReady, then finishes so Back does
		            // not return here. On failure it shows a toast and stays.
		            if (dp.createProfile(name, email, loc_name, phone))
		            {
		            	Intent sendInt = new Intent(HomeActivity.this, SendActivity.class);
		            	if (HomeActivity.this.send_image != null)
		            	{
		            		sendInt.putExtra("MEDIA_TYPE", 1);
		            		sendInt.putExtra("MEDIA_LOCATION", HomeActivity.this.send_image);
		            	}
		            	else if (HomeActivity.this.send_video != null)
		            	{
		            		sendInt.putExtra("MEDIA_TYPE", 2);
		            		sendInt.putExtra("MEDIA_LOCATION", HomeActivity.this.send_video);
		            	}
		            	HomeActivity.this.startActivity(sendInt);
		            	HomeActivity.this.finish();
		            }
		            else
		            {
		            	String toastText = HomeActivity.this.getResources().getString(R.string.create_user_error);
		            	Toast.makeText(HomeActivity.this, toastText, Toast.LENGTH_LONG).show();
		            }
		        }
		    }
		});
		
		// A tap starts ContractActivity for a result under CONTRACT_FACEBOOK_REQUEST.
		this.entrarFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent fbInt = new Intent(HomeActivity.this, ContractActivity.class);
				HomeActivity.this.startActivityForResult(fbInt, CONTRACT_FACEBOOK_REQUEST);
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops the pending load runnable so it cannot run against a destroyed activity.
		this.mHandler.removeCallbacksAndMessages(null);
		if (this.dp != null) this.dp.deinit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == CONTRACT_SIGNUP_REQUEST)
		{
			// SignUpActivity opens only when the contract returns RESULT_OK; any other result
			// leaves the home screen as it is.
			if (resultCode == RESULT_OK)
			{
				Intent signUpIntent = new Intent(HomeActivity.this, SignUpActivity.class);
				startActivity(signUpIntent);
			}
		}
		else if (requestCode == CONTRACT_FACEBOOK_REQUEST)
		{
			if (resultCode == RESULT_OK)
			{
				Thread facebookThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						
					}
				});
				facebookThread.start();
			}
		}
		else
		{
			// Results for any other code go to the Facebook helper so it can finish a login it
			// started.
			super.onActivityResult(requestCode, resultCode, data);
	        this.uiHelper.onActivityResult(requestCode, resultCode, data, this);
		}
	}
	
	/**
	 * The view ids come from activity_home, so this must run after setContentView.
	 */
	private void getReferences()
	{
		this.entrarButton = (Button) this.findViewById(R.id.entrar_button);
		this.cadastrarButton = (Button) this.findViewById(R.id.cadastrar_button);
		this.entrarFacebookButton = (LoginButton) this.findViewById(R.id.auth_button);
		this.carregandoText = (TextView) this.findViewById(R.id.carregando_text);
	}
	
	private void setFonts()
	{
		this.entrarButton.setTypeface(CustomFonts.VAGRON);
		this.cadastrarButton.setTypeface(CustomFonts.VAGRON);
		this.carregandoText.setTypeface(CustomFonts.VAGRON);
	}
	
	/**
	 * Bound to the Entrar button. With an activated profile it opens SendActivity without media
	 * extras; otherwise it shows error_cadastro_missing.
	 */
	public void loginClicked(View view)
	{
		Profile p = this.dp.getActivatedProfile();
		if (p != null)
		{
			Intent sendIntent = new Intent(this, SendActivity.class);
			this.startActivity(sendIntent);
			this.finish();
		}
		else
		{
			String error = this.getResources().getString(R.string.error_cadastro_missing);
			Toast.makeText(this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Sign-up starts with the contract screen; onActivityResult opens the form only when that
	 * screen returns RESULT_OK.
	 */
	public void signUpClicked(View view)
	{
		Intent signUpIntent = new Intent(HomeActivity.this, ContractActivity.class);
		startActivityForResult(signUpIntent, CONTRACT_SIGNUP_REQUEST);
	}
	
	@Override
	public void onDatabaseProfileReady() {
		Log.d("VcnoMGTV", "Database Ready");
		
		Profile p = this.dp.getActivatedProfile();
		if (p != null && this.auto_login)
		{
			// Example: a shared image gives MEDIA_TYPE 1 with its path, a shared video gives 2,
			// and with nothing shared no extras are added.
			Intent sendInt = new Intent(HomeActivity.this, SendActivity.class);
        	if (this.send_image != null)
        	{
        		sendInt.putExtra("MEDIA_TYPE", 1);
        		sendInt.putExtra("MEDIA_LOCATION", this.send_image);
        	}
        	else if (this.send_video != null)
        	{
        		sendInt.putExtra("MEDIA_TYPE", 2);
        		sendInt.putExtra("MEDIA_LOCATION", this.send_video);
        	}
			this.startActivity(sendInt);
			this.finish();
		}
		else
		{
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Shared media with no profile shows error_cadastro_missing; either way the
					// loading text is hidden and the three buttons appear.
					if (HomeActivity.this.send_image != null || HomeActivity.this.send_video != null)
					{
						Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.error_cadastro_missing), Toast.LENGTH_LONG).show();
					}
					HomeActivity.this.carregandoText.setVisibility(View.GONE);
					HomeActivity.this.cadastrarButton.setVisibility(View.VISIBLE);
					HomeActivity.this.entrarButton.setVisibility(View.VISIBLE);
					HomeActivity.this.entrarFacebookButton.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		Log.d("VcnoMGTV", "Facebook Session" + session);
		Log.d("VcnoMGTV", "Facebook Session State" + state.toString());
		
		if (exception != null)
		{
			Log.d("VcnoMGTV", "Facebook exception: " + exception.getMessage());
		}
	}

	@Override
	public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		Log.d("VcnoMGTV", "Facebook onComplete");
	}

	@Override
	public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		Log.d("VcnoMGTV", "Facebook onError: " + error.getMessage());
	}
}
