/*
 * Robolectric tests for the send screen's three media slots. openSend registers a fake media
 * provider, stores a profile and reaches SendActivity from home; capture then drives
 * CapturaActivity the way a viewer would, takes the camera intent it starts and answers it with
 * RESULT_OK. Slot state is read from the drawable resource id each ImageButton was built from. The
 * tests check filling, the limit of three, removal by long click, and media shared in from another
 * app, with and without a profile.
 */
package br.com.brirozo.vcnomgtv.android;

import static br.com.brirozo.vcnomgtv.android.Screens.answer;
import static br.com.brirozo.vcnomgtv.android.Screens.createProfile;
import static br.com.brirozo.vcnomgtv.android.Screens.open;
import static br.com.brirozo.vcnomgtv.android.Screens.startHome;
import static br.com.brirozo.vcnomgtv.android.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;

import br.com.brirozo.intertv.vcnomgtv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MediaTest
{
	/** The device's media store: it scans the camera's output files and holds one shared image. */
	public static class MediaProvider extends ContentProvider
	{
		public boolean onCreate()
		{
			return true;
		}

		/**
		 * Answers any call with a content URI built from the path's hashCode, so each file gets
		 * its own stable URI; the method name is ignored.
		 */
		public Bundle call(String method, String path, Bundle extras)
		{
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + path.hashCode()));
			return out;
		}

		/**
		 * Returns the same single row whatever is asked. The three values fill the first three
		 * projected columns in order, and MatrixCursor.addRow throws if the projection has a
		 * different number of columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { "/sdcard/DCIM/shared.png", "image/png", "7" });
			return cursor;
		}

		public String getType(Uri uri)
		{
			// Reports image/png for every URI, the same type the row from query carries.
			return "image/png";
		}

		/**
		 * These tests do no writes: insert answers null, and delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		public int delete(Uri uri, String selection, String[] args)
		{
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args)
		{
			return 0;
		}
	}

	static SendActivity openSend()
	{
		// Registered before the home screen starts, so any lookup on the media authority reaches
		// this fake.
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		createProfile("Ana", "ana@example.com");
		return open(startHome(new Intent()), SendActivity.class);
	}

	/** Taps a slot and captures through CapturaActivity, the camera app writing the file. */
	static void capture(SendActivity send, int slot, int button)
	{
		send.findViewById(slot).performClick();
		CapturaActivity captura = open(send, CapturaActivity.class);
		captura.findViewById(button).performClick();
		// The camera intent must match the button pressed: image capture for photo_button, video
		// capture otherwise.
		Intent camera = shadowOf(captura).getNextStartedActivity();
		assertEquals(button == R.id.photo_button ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
		// Answers as a camera would, with RESULT_OK and null data, because the file itself was
		// written to EXTRA_OUTPUT and CapturaActivity never reads data.
		shadowOf(captura).receiveResult(camera, Activity.RESULT_OK, null);
		answer(send, captura);
	}

	static int mark(Activity activity, int slot)
	{
		// Reads the resource id the slot's drawable was created from, so tests compare against
		// R.drawable ids instead of bitmaps.
		return shadowOf(((ImageButton) activity.findViewById(slot)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void capturedItemsFillSlotsUpToThree()
	{
		SendActivity send = openSend();
		capture(send, R.id.img_button1, R.id.photo_button);
		capture(send, R.id.img_button2, R.id.video_button);
		capture(send, R.id.img_button3, R.id.photo_button);
		// A filled slot shows the filled mark for its media type and, as the next check shows, a
		// bitmap thumbnail as its background.
		assertEquals(R.drawable.thumb_registro_foto_preenchida, mark(send, R.id.img_button1));
		assertTrue(send.findViewById(R.id.img_button1).getBackground() instanceof BitmapDrawable);
		assertEquals(R.drawable.thumb_registro_video_preenchida, mark(send, R.id.img_button2));
		assertEquals(R.drawable.thumb_registro_foto_preenchida, mark(send, R.id.img_button3));

		// With all three slots filled, tapping any slot shows the limit toast and starts no
		// capture.
		send.findViewById(R.id.img_button1).performClick();
		assertEquals(string(R.string.max_send_items_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(send).getNextStartedActivity());
	}

	@Test
	public void removalMovesLaterItemsDown()
	{
		SendActivity send = openSend();
		capture(send, R.id.img_button1, R.id.photo_button);
		capture(send, R.id.img_button2, R.id.photo_button);
		capture(send, R.id.img_button3, R.id.video_button);
		// Confirming removal of slot 2 moves the video from slot 3 down to slot 2 and empties slot
		// 3, which can then be filled again.
		send.findViewById(R.id.img_button2).performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the pending main-looper tasks so that anything the dialog click queued has finished
		// before the slots are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.thumb_registro_video_preenchida, mark(send, R.id.img_button2));
		assertEquals(R.drawable.thumb_registro_vazia, mark(send, R.id.img_button3));
		capture(send, R.id.img_button3, R.id.video_button);
		assertEquals(R.drawable.thumb_registro_video_preenchida, mark(send, R.id.img_button3));
	}

	@Test
	public void sharedImageReachesSendAsFirstItem()
	{
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		createProfile("Ana", "ana@example.com");
		// A share intent as another app would send it; the fake provider resolves its stream to
		// the row's file path.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
		HomeActivity home = startHome(share);
		SendActivity send = open(home, SendActivity.class);
		// The path reaches SendActivity through the MEDIA_LOCATION extra of its start intent, the
		// same key CapturaActivity answers with.
		assertEquals("/sdcard/DCIM/shared.png", send.getIntent().getStringExtra("MEDIA_LOCATION"));
		assertEquals(R.drawable.thumb_registro_foto_preenchida, mark(send, R.id.img_button1));
		assertEquals(R.drawable.thumb_registro_vazia, mark(send, R.id.img_button2));
	}

	@Test
	public void shareWithoutProfileAsksForSignUp()
	{
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent share = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7"));
		HomeActivity home = startHome(share);
		// Without a profile the share is refused with the sign-up toast, nothing is started, and
		// home stays with its entrar button shown.
		assertEquals(string(R.string.error_cadastro_missing), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.entrar_button).getVisibility());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
