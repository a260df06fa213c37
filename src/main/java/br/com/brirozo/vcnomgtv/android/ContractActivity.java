/*
 * Shows the contract text in the app typeface and closes as soon as either button is pressed. The
 * choice travels back to the caller only as the result code.
 */
package br.com.brirozo.vcnomgtv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;

/**
 * Shows the terms of use. Accepting answers RESULT_OK, declining RESULT_CANCELED.
 */
public class ContractActivity extends Activity
{
	private TextView contractTextView = null;
	private Button acceptButton = null;
	private Button declineButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_contract);
		// The views must be looked up before setFonts runs, because setFonts dereferences all
		// three.
		this.getReferences();
		// CustomFonts.VAGRON is read as it is; it holds a typeface only if loadFonts ran before
		// this screen opened.
		this.setFonts();
	}

	private void getReferences()
	{
		this.contractTextView = (TextView) this.findViewById(R.id.contract_text_view);
		this.acceptButton = (Button) this.findViewById(R.id.accept_button);
		this.declineButton = (Button) this.findViewById(R.id.decline_button);
	}

	private void setFonts()
	{
		this.contractTextView.setTypeface(CustomFonts.VAGRON);
		this.acceptButton.setTypeface(CustomFonts.VAGRON);
		this.declineButton.setTypeface(CustomFonts.VAGRON);
	}

	public void acceptClicked(View view)
	{
		this.setResult(RESULT_OK);
		this.finish();
	}

	public void declineClicked(View view)
	{
		// Leaving with back, without pressing either button, also ends with RESULT_CANCELED, so a
		// caller cannot tell that apart from declining.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
}
