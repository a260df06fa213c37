/*
 * Lets the viewer choose photo or video, creates a file named by the current milliseconds in the
 * app's external files directory, and starts the matching MediaStore capture intent with that file
 * as EXTRA_OUTPUT. The chosen type and file are kept in fields from capture until onActivityResult
 * reads them to build the answer, so a capture must have started before a result can be answered.
 * Whatever the camera answers, the screen then closes.
 */
package br.com.brirozo.vcnomgtv.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;

import java.io.File;

/**
 * Hands a photo or video capture to the device's camera app. On success it answers RESULT_OK with
 * MEDIA_TYPE (1 photo, 2 video) and MEDIA_LOCATION (the file's path); otherwise it answers nothing.
 */
public class CapturaActivity extends Activity
{
	/**
	 * Request code given to startActivityForResult; onActivityResult ignores any result that
	 * carries a different code.
	 */
	private static final int CAPTURE_REQUEST = 4721;

	private Button photoButton = null;
	private Button videoButton = null;
	/**
	 * 1 for photo and 2 for video, set by capture; 0 until a button is pressed. It is copied into
	 * MEDIA_TYPE.
	 */
	private int mediaType = 0;
	private File mediaFile = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_captura);
		this.photoButton = (Button) this.findViewById(R.id.photo_button);
		this.videoButton = (Button) this.findViewById(R.id.video_button);
		this.photoButton.setTypeface(CustomFonts.VAGRON);
		this.videoButton.setTypeface(CustomFonts.VAGRON);
	}

	public void photoClicked(View view)
	{
		this.capture(MediaStore.ACTION_IMAGE_CAPTURE, 1, ".jpg");
	}

	public void videoClicked(View view)
	{
		this.capture(MediaStore.ACTION_VIDEO_CAPTURE, 2, ".mp4");
	}

	private void capture(String action, int type, String extension)
	{
		this.mediaType = type;
		// The millisecond clock gives each capture its own file name, so a second capture does not
		// overwrite the first.
		this.mediaFile = new File(this.getExternalFilesDir(null), "VcnoMGTV_" + System.currentTimeMillis() + extension);
		Log.d("VcnoMGTV", "Capture to: " + this.mediaFile);
		Intent intent = new Intent(action);
		// The camera app writes into this file instead of returning the media in its result
		// Intent, which is why onActivityResult never reads data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.mediaFile));
		this.startActivityForResult(intent, CAPTURE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAPTURE_REQUEST && resultCode == RESULT_OK)
		{
			Intent result = new Intent();
			result.putExtra("MEDIA_TYPE", this.mediaType);
			result.putExtra("MEDIA_LOCATION", this.mediaFile.getAbsolutePath());
			this.setResult(RESULT_OK, result);
		}
		// Also runs on cancel or failure, when setResult was never called, so the caller gets the
		// Activity default of RESULT_CANCELED with no extras.
		this.finish();
	}
}
