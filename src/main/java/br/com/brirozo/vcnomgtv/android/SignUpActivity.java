/*
 * Sign-up form that collects a name, email, region and phone number and saves them as a profile
 * through DatabaseProfiles. The database is opened with syncInit in onCreate and closed in
 * onDestroy. The region field can be filled from SelectRegionActivity's result. confirmClicked
 * checks the fields in a fixed order and shows a toast for the first one that fails. Once
 * createProfile has run, the activity finishes whether or not the profile was saved.
 */
package br.com.brirozo.vcnomgtv.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.DatabaseProfiles;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;

public class SignUpActivity extends Activity
{
	private TextView titleTextView = null;
	private TextView nameTextView = null;
	private TextView emailTextView = null;
	private TextView regionTextView = null;
	private TextView phoneTextView = null;
	
	private EditText nameEditText = null;
	private EditText emailEditText = null;
	private EditText regionEditText = null;
	private EditText phoneEditText = null;
	private Button confirmButton = null;
	private Button cancelButton = null;
	
	/**
	 * Opened synchronously in onCreate with no callback registered, unlike HomeActivity's
	 * instance.
	 */
	private DatabaseProfiles dp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_sign_up);
		this.getReferences();
		this.setFonts();
		
		this.dp = new DatabaseProfiles(this);
		this.dp.syncInit();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (this.dp != null) this.dp.deinit();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only REQUEST_LOCATION is handled. RESULT_OK copies the address into the region field,
		// RESULT_FIRST_USER shows error_access_location, and RESULT_CANCELED leaves the field
		// unchanged.
		switch (requestCode)
		{
		case SelectRegionActivity.REQUEST_LOCATION:
			if (resultCode == RESULT_OK)
			{
				String locationStr = this.getResources().getString(R.string.location);
				// The key is the text of R.string.location, matching what
				// SelectRegionActivity.okClicked stores.
				String newText = data.getStringExtra(locationStr);
				
				this.regionEditText.setText(newText);
			}
			else if (resultCode == RESULT_FIRST_USER)
			{
				Toast.makeText(this, this.getResources().getString(R.string.error_access_location), Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private void getReferences()
	{
		this.titleTextView = (TextView) this.findViewById(R.id.title);
		this.nameTextView = (TextView) this.findViewById(R.id.name_text_view);
		this.emailTextView = (TextView) this.findViewById(R.id.email_text_view);
		this.regionTextView = (TextView) this.findViewById(R.id.region_text_view);
		this.phoneTextView = (TextView) this.findViewById(R.id.phone_text_view);
		
		this.nameEditText = (EditText) this.findViewById(R.id.name_edit_text);
		this.emailEditText = (EditText) this.findViewById(R.id.email_edit_text);
		this.regionEditText = (EditText) this.findViewById(R.id.region_edit_text);
		this.phoneEditText = (EditText) this.findViewById(R.id.phone_edit_text);
		
		this.confirmButton = (Button) this.findViewById(R.id.confirm_button);
		this.cancelButton = (Button) this.findViewById(R.id.cancel_button);
	}
	
	private void setFonts()
	{
		this.titleTextView.setTypeface(CustomFonts.VAGRON);
		this.nameTextView.setTypeface(CustomFonts.VAGRON);
		this.emailTextView.setTypeface(CustomFonts.VAGRON);
		this.regionTextView.setTypeface(CustomFonts.VAGRON);
		this.phoneTextView.setTypeface(CustomFonts.VAGRON);
		
		this.nameEditText.setTypeface(CustomFonts.VAGRON);
		this.emailEditText.setTypeface(CustomFonts.VAGRON);
		this.regionEditText.setTypeface(CustomFonts.VAGRON);
		this.phoneEditText.setTypeface(CustomFonts.VAGRON);
		
		this.confirmButton.setTypeface(CustomFonts.VAGRON);
		this.cancelButton.setTypeface(CustomFonts.VAGRON);
	}
	
	/**
	 * Fields are checked in the order name, email, region, phone. getText().toString() gives a
	 * String, and only an exactly empty value is rejected, so a phone of " " passes. An email such
	 * as "abc" fails EMAIL_ADDRESS and shows error_email_missing even though the field is filled.
	 */
	public void confirmClicked(View view)
	{
		String name = this.nameEditText.getText().toString();
		String email = this.emailEditText.getText().toString();
		String region = this.regionEditText.getText().toString();
		String phone = this.phoneEditText.getText().toString();
		
		String toastText;
		if (name != null && !name.equals(""))
		{
			if (email != null && !email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches())
			{
				if (region != null && !region.equals(""))
				{
					if (phone != null && !phone.equals(""))
					{
						if (this.dp.createProfile(name, email, region, phone))
						{
							toastText = this.getResources().getString(R.string.create_user_success);
							Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
						}
						else
						{
							toastText = this.getResources().getString(R.string.create_user_error);
							Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
						}
						
						// Runs after either toast, so a failed save also closes the form.
						this.finish();
					}
					else
					{
						toastText = this.getResources().getString(R.string.error_phone_missing);
						Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					toastText = this.getResources().getString(R.string.error_region_missing);
					Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				toastText = this.getResources().getString(R.string.error_email_missing);
				Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			toastText = this.getResources().getString(R.string.error_name_missing);
			Toast.makeText(this, toastText, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Closes the form without setting a result or saving anything.
	 */
	public void cancelClicked(View view)
	{
		this.finish();
	}
	
	/**
	 * Opens the map picker; its address comes back through onActivityResult under
	 * REQUEST_LOCATION.
	 */
	public void regionButtonClicked(View view)
	{
		Intent selectRegionIntent = new Intent(this, SelectRegionActivity.class);
		this.startActivityForResult(selectRegionIntent, SelectRegionActivity.REQUEST_LOCATION);
	}
}
