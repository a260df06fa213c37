/*
 * Lets the user attach up to three captured photos or videos, a description and a location, then
 * submits them as a report: media are uploaded over FTP into a per-submission folder, and a mail
 * carrying the form fields, profile data and a reverse-geocoded address is sent afterwards. Media
 * arrive through onActivityResult, either from CapturaActivity or from the launching intent, and
 * addSendItem shows them on thumbnail buttons. sendItemsList and sendItemsButtonList stay
 * index-aligned and are shared with the long-click removal listener. On send, GetAddressAsyncTask
 * publishes gotAddress under address_lock while a worker thread waits on address_cond before
 * composing the mail.
 */
package br.com.brirozo.vcnomgtv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brirozo.intertv.vcnomgtv.android.R;
import br.com.brirozo.vcnomgtv.android.db.DatabaseProfiles;
import br.com.brirozo.vcnomgtv.android.db.Profile;
import br.com.brirozo.vcnomgtv.android.fonts.CustomFonts;
import br.com.brirozo.vcnomgtv.android.ftp.FTPSender;
import br.com.brirozo.vcnomgtv.android.mail.GMailSender;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Progress is shown in a dialog that cannot be cancelled until the worker thread posts the final
 * result to the UI thread.
 */
public class SendActivity extends Activity {
	

	private TextView titleTextView;
	private LinearLayout horizontalLayout;
	private TextView descriptionTextView;
	private TextView locationTextView;
	private EditText descriptionEditText;
	private EditText locationEditText;
	private Button sendButton;
	private Button sendLaterButton;
	private Button cancelButton;
	/**
	 * Request code for the capture screen. onActivityResult matches on it, and onCreate reuses it
	 * to route the launching intent through the same path.
	 */
	private static final int mediaRequest = 7756476;
	/**
	 * Opened in onCreate with syncInit and released in onDestroy. sendClicked reads the activated
	 * profile from it.
	 */
	private DatabaseProfiles dp = null;
	/**
	 * Paths of the attached media in attach order, where path i belongs to button i in
	 * sendItemsButtonList. Its size caps new captures at three and sets the progress bar maximum.
	 */
	private ArrayList<String> sendItemsList;
	/**
	 * Starts with the three buttons from the layout and grows only when addSendItem holds more
	 * than three paths.
	 */
	private ArrayList<ImageButton> sendItemsButtonList;
	/**
	 * Created by the FTP callback when the upload starts and stopped at the done event by clearing
	 * its run flag.
	 */
	private BytesSentUpdater bytes_up = null;
	/**
	 * Guards gotAddress. The condition is signalled by onPostExecute once the address is known.
	 */
	private final Lock address_lock = new ReentrantLock();
	private final Condition address_cond = address_lock.newCondition();
	/**
	 * A null value means the address lookup is still pending, and the mail thread waits while it
	 * is null. "N/D" is used when no address could be found.
	 */
	private String gotAddress = "N/D";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send);
        getReferences();
        setFonts();
        dp = new DatabaseProfiles(this);
        dp.syncInit();
        Bundle extra = this.getIntent().getExtras();
        // Runs only when the activity was launched with both a media path and a nonzero type. The
        // intent is then treated as a successful capture result, so the item appears at once.
        if( extra != null && extra.getString("MEDIA_LOCATION") != null && extra.getInt("MEDIA_TYPE",0) != 0 ){
        	this.onActivityResult(mediaRequest, RESULT_OK, this.getIntent());
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Releases the database opened in onCreate.
    	if( dp != null )
    		dp.deinit();
    }

	private void getReferences() {
		titleTextView = (TextView) findViewById(R.id.title);
		horizontalLayout = (LinearLayout) findViewById(R.id.horizontal_layout);
		descriptionTextView = (TextView) findViewById(R.id.description_text_view);
		locationTextView = (TextView) findViewById(R.id.location_text_view);
		descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
		locationEditText = (EditText) findViewById(R.id.location_edit_text);
		sendButton = (Button) findViewById(R.id.send_button);
		sendLaterButton = (Button) findViewById(R.id.send_later_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		// The lists are created here, so getReferences must run before anything that adds items.
		// setFonts also depends on it, because it dereferences the view fields.
		sendItemsList = new ArrayList<String>();
		sendItemsButtonList = new ArrayList<ImageButton>();
		sendItemsButtonList.add((ImageButton)findViewById(R.id.img_button1));
		sendItemsButtonList.add((ImageButton)findViewById(R.id.img_button2));
		sendItemsButtonList.add((ImageButton)findViewById(R.id.img_button3));
	}

	private void setFonts() {
		titleTextView.setTypeface(CustomFonts.VAGRON);
		descriptionTextView.setTypeface(CustomFonts.VAGRON);
		locationTextView.setTypeface(CustomFonts.VAGRON);
		descriptionEditText.setTypeface(CustomFonts.VAGRON);
		locationEditText.setTypeface(CustomFonts.VAGRON);
		sendButton.setTypeface(CustomFonts.VAGRON);
		sendLaterButton.setTypeface(CustomFonts.VAGRON);
		cancelButton.setTypeface(CustomFonts.VAGRON);
	}
	
	public void newItemClicked(View v){
		// With three paths already attached, a further tap only shows a toast and never opens the
		// capture screen.
		if(sendItemsList.size() >= 3){
			Toast.makeText(this, getResources().getString(R.string.max_send_items_error), Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent intent = new Intent(this, CapturaActivity.class);
	    startActivityForResult(intent, mediaRequest);
	}
	
    /**
     * Handles two request codes. A media result with type 1 (photo) or 2 (video) adds an item, and
     * any other type is ignored. A region result fills the location field on RESULT_OK and shows
     * an access error on RESULT_FIRST_USER.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d("VcnoMGTV", "capturaActivity result");
        super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == mediaRequest){
			Log.d("VcnoMGTV", "capturaActivity mediaRequest");
            if (resultCode == RESULT_OK){
                if( data != null ){ 
                  int mediaType = data.getExtras().getInt("MEDIA_TYPE");
                  String mediaLocation = data.getExtras().getString("MEDIA_LOCATION");
                  if( mediaType != 0 && mediaLocation != null ){
                	  // 1 = photo, 2 = video
                	  switch( mediaType ){
                		case 1:
                			addSendItem(mediaLocation, 1);
                			break;
                			
                		case 2:
                			addSendItem(mediaLocation, 2);
                			break;
                	  }
                  }
                }                
            }
        }
    	else if (requestCode == SelectRegionActivity.REQUEST_LOCATION){
    		if( resultCode == RESULT_OK ){
    			String locationStr = getResources().getString(R.string.location);
    			// The extra is keyed by the text of the location string resource, so the region
    			// screen must store its value under that same text.
    			String newText = data.getStringExtra(locationStr);
    			locationEditText.setText(newText);
    		}
    		else if ( resultCode == RESULT_FIRST_USER ){
    			Toast.makeText(this, getResources().getString(R.string.error_access_location), Toast.LENGTH_LONG).show();
    		}
    	}
    }

	private void addSendItem(String location, int type) {
		Log.d("VcnoMGTV","adding item");
		// The index is taken before the add, so it points at the new item's slot. With two items
		// attached, index is 2 and the third layout button is used.
		int index = sendItemsList.size();
		sendItemsList.add(location);
		// When there are more paths than buttons, a button is inflated and appended to both the
		// button list and the layout, so the index lookup below finds it. addView must come first:
		// a view inflated with no parent has no LayoutParams until it is added.
		if(sendItemsList.size() > 3){
			ImageButton imageButton = (ImageButton)LayoutInflater.from(this).inflate(R.layout.send_item_image_button,null);
			sendItemsButtonList.add(imageButton);
			horizontalLayout.addView(imageButton);
			Resources resources = getResources();
		    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imageButton.getLayoutParams();
		    params.width = resources.getDimensionPixelSize(R.dimen.image_button_home_size);
		    params.leftMargin = resources.getDimensionPixelSize(R.dimen.margin_horizontal_layout);
		    params.rightMargin = resources.getDimensionPixelSize(R.dimen.margin_horizontal_layout);
		    imageButton.setLayoutParams(params);
		}
		ImageButton imageButton = sendItemsButtonList.get(index);
		Bitmap thumb;
		if(type == 1) {	
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image dimensions and decodes no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(location, options);
            
            BitmapFactory.Options options_bitmap = new BitmapFactory.Options();
            // The sample factor is the height divided by 512, rounded up. A 3000-pixel-tall photo
            // gives 5.86, so inSampleSize is 6. Photos up to 512 pixels tall keep the default
            // factor.
            double sample = options.outHeight/512.0;
            if( sample > 1.0 ){
            	options_bitmap.inSampleSize = (int)Math.ceil( sample );
            }

            Bitmap photo = BitmapFactory.decodeFile(location, options_bitmap);
            // The center-cropped 102x80 thumbnail becomes the button background, and the photo
            // overlay image is drawn on top of it.
            thumb = ThumbnailUtils.extractThumbnail(photo, 102, 80);
            Log.d("VcnoMGTV", "Thumb: " + thumb);
			if(thumb != null)
				imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(),thumb));
			imageButton.setImageResource(R.drawable.thumb_registro_foto_preenchida);
		}
		else if(type == 2) {
			// If no frame can be extracted, the thumbnail is null and only the video overlay is
			// set.
			thumb = ThumbnailUtils.createVideoThumbnail(location, MediaStore.Images.Thumbnails.MINI_KIND);
			if(thumb != null)
				imageButton.setBackgroundDrawable(new BitmapDrawable(getResources(),thumb));
			imageButton.setImageResource(R.drawable.thumb_registro_video_preenchida);
		}
		// The listener holds the same list objects, so a removal there changes this activity's
		// state directly.
		imageButton.setOnLongClickListener(new SendItemOnLongClickListener(this, horizontalLayout, sendItemsList, sendItemsButtonList));
	}
	
	public void getLocation(View v) {
		Intent selectRegionIntent = new Intent(SendActivity.this, SelectRegionActivity.class);
	    startActivityForResult(selectRegionIntent, SelectRegionActivity.REQUEST_LOCATION);
	}
	
	/**
	 * The description and the location are both required and are checked in that order. Only when
	 * both are present is the progress dialog built and a worker thread started.
	 */
	public void sendClicked( View view ) {
		int itens_size = sendItemsList.size();
		String descricao = ((TextView)findViewById(R.id.description_edit_text)).getText().toString();
		String localizacao = ((TextView)findViewById(R.id.location_edit_text)).getText().toString();
		if( descricao.isEmpty() )
			Toast.makeText(this, getResources().getString(R.string.error_descricao_missing), Toast.LENGTH_LONG).show();
		else if( localizacao.isEmpty() ){
			Toast.makeText(this, getResources().getString(R.string.error_localizacao_missing), Toast.LENGTH_LONG).show();
		}
		else {
			final LinearLayout ll = (LinearLayout)View.inflate(this, R.layout.send_progress_dialog, null);
			final ProgressBar pb = (ProgressBar)ll.findViewById(R.id.send_progress_view);
			
			// The maximum matches the increments below. With media, there is one step each for
			// connected, upload started, done and the mail, plus one per file-sent event, so two
			// items give 6. Without media, there is one starting step and one mail step.
			if( itens_size > 0 )
				pb.setMax( itens_size + 4 );
			else
				pb.setMax( 2 );
			
			final Button concludeButton = (Button)ll.findViewById(R.id.conclude_button);
			final Button sendAnotherButton = (Button)ll.findViewById(R.id.send_another_button);
			TextView vcNoMGTextView = (TextView)ll.findViewById(R.id.vc_no_mg_text_view);
			final TextView sendSuccessTextView = (TextView)ll.findViewById(R.id.send_status_text_view);
			final TextView sendBytesTextView = (TextView)ll.findViewById(R.id.send_status_bytes);
			final TextView sendStatusTextView = (TextView)ll.findViewById(R.id.send_status_text);
			concludeButton.setTypeface(CustomFonts.VAGRON);
			sendAnotherButton.setTypeface(CustomFonts.VAGRON);
			vcNoMGTextView.setTypeface(CustomFonts.VAGRON);
			sendSuccessTextView.setTypeface(CustomFonts.VAGRON);
			sendStatusTextView.setTypeface(CustomFonts.VAGRON);
			sendStatusTextView.setText(R.string.send_ftp_connecting);
			
			// Marks the address lookup as pending before the task starts, so the mail thread will
			// wait for it.
			gotAddress = null;
			
			Location location = null;
			
			  // If the setup throws, the address falls back to "N/D" directly and no task runs. A
			  // null last-known location is still passed to the task, whose own catch turns the
			  // failure into "N/D".
			  try {
			        LocationManager locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
			        Criteria criteria = new Criteria();

			        String provider = locationManager.getBestProvider(criteria, true);
			        location = locationManager.getLastKnownLocation(provider);
			        new GetAddressAsyncTask().execute(location);
			  } catch (Exception e) {
				  gotAddress = "N/D";
			  }
			
			final Dialog d = new Dialog(this);
			d.setContentView(ll);
			// The dialog stays uncancellable until the worker's final UI update enables it.
			d.setCancelable(false);
			d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			d.show();
			
			// Read on the UI thread before the worker starts. Its email names the FTP folder, and
			// its fields fill the mail body.
			final Profile p = dp.getActivatedProfile();
			
			if( itens_size > 0 ) {
				new Thread(){
					public void run() {
						// The remote folder is a fixed prefix, the profile email, an underscore
						// and a dd_MM_yyyy_HH_mm_ss timestamp. Submissions from one profile in
						// different seconds therefore get different folders.
						final StringBuilder sb = new StringBuilder();
						sb.append("web/app/MGTV/");
						sb.append(p.getEmail()).append('_').append(new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss").format(new Date()));
						
						FTPSender sender = new FTPSender("ftp.upload.example", "FTP_USER", "FTP_PASSWORD");
						FTPSender.FTPSenderCallback ftpcall = new FTPSender.FTPSenderCallback() {
							// These callback fields persist across events. error records any FTP
							// failure, and sending is the item number shown in the status text,
							// starting at 1 and advancing on each file-sent event.
							private boolean error = false;
							private int sending = 1;
							
							// actions: 1 = connected, 2 = upload started, 3 = file sent, 4 = error, 5 = done
							public void actionPerformed(int action, String[] extras) {
								if (action == 3) {
									pb.incrementProgressBy(1);
									++sending;
									// View changes are posted with runOnUiThread because views may
									// only be touched on the UI thread.
									runOnUiThread(new Runnable() {
										public void run() {
											sendStatusTextView.setText(String.format(getResources().getString(R.string.send_ftp_enviando),sending,itens_size));
										}
									});
								}
								else if (action == 1) {
									pb.incrementProgressBy(1);
									runOnUiThread(new Runnable() {
										public void run() {
											sendStatusTextView.setText(R.string.send_ftp_connected);
										}
									});
								}
								else if (action == 4) {
									Log.d("VcnoMGTV","FTP Error: " + extras[0]);
									error = true;
								}
								else if (action == 2) {
									pb.incrementProgressBy(1);
									// Starts a thread that once a second writes the sender's sent
									// and total byte counts into sendBytesTextView.
									bytes_up = new BytesSentUpdater();
									bytes_up.run = true;
									bytes_up.sender = sender;
									bytes_up.tv = sendBytesTextView;
									bytes_up.start();
									runOnUiThread(new Runnable() {
										public void run() {
											sendStatusTextView.setText(String.format(getResources().getString(R.string.send_ftp_enviando),sending,itens_size));
										}
									});
								}
								else if (action == 5) {
									// Clearing the flag makes the updater leave its loop after its
									// current sleep.
									if (bytes_up != null) bytes_up.run = false;
									pb.incrementProgressBy(1);
									runOnUiThread(new Runnable() {
										public void run() {
											sendBytesTextView.setVisibility(View.GONE);
											sendStatusTextView.setText(String.format(getResources().getString(R.string.send_mail_enviando),sending,itens_size));
										}
									});
									
									// The mail is sent only when no FTP error was reported.
									// Otherwise the flow goes straight to the error result.
									if(!error) {
										GMailSender mail_sender = new GMailSender("reports.sender@mail.example", "MAIL_PASSWORD");
									    try {
											Log.d("VcnoMGTV","Awaiting for async task");
											// The thread takes the lock and then checks for a
											// pending address. await releases the lock until
											// onPostExecute signals. If the address was already
											// set, or the fallback path ran, there is no wait.
											address_lock.lock();
											if( gotAddress == null ) {
												address_cond.await();
											}
									    	Resources res = getResources();
									    	String subject = res.getString(R.string.subject_mail);
									    	String body = res.getString(R.string.body_mail);
									    	String pastaFtp = "ftp://ftp.upload.example/" + sb.toString();
									    	// The arguments, in order, are name, email,
									    	// description, location, folder URL, phone, address
									    	// and region. They must match the placeholders in the
									    	// body_mail resource.
									    	body = String.format(body, p.getNome(), p.getEmail(), descricao, localizacao, pastaFtp, p.getTelefone(), gotAddress, p.getRegiao());
											mail_sender.sendMail(subject,body,"reports.sender@mail.example","reports.inbox@mail.example");
										} catch (Exception e) {
											Log.d("VcnoMGTV","Unable to send email: " + e.getMessage());
											error = true;
										} finally {
											address_lock.unlock();
											pb.incrementProgressBy(1);
									    }
									}
									// Final state: the progress bar and status text are hidden and
									// the result text is shown. The conclude button dismisses the
									// dialog, and after a success it also clears the form. The
									// dialog becomes cancellable.
									runOnUiThread(new Runnable() {
										public void run() {
											pb.setVisibility(View.GONE);
											sendStatusTextView.setVisibility(View.GONE);
											TextView tv = (TextView)d.findViewById(R.id.send_status_text_view);
											if(error) {
												tv.setText(R.string.send_error);
												concludeButton.setOnClickListener(new View.OnClickListener() {
										            public void onClick(View v) {
										            	d.dismiss();
										            }
										        });
											} else {
												concludeButton.setOnClickListener(new View.OnClickListener() {
										            public void onClick(View v) {
										            	cleanForm();
										    			d.dismiss();
										            }
										        });
											}
											tv.setVisibility(View.VISIBLE);
											d.setCancelable(true);
											concludeButton.setEnabled(true);
										}
									});
								}
							}
						};
						
						sender.setFTPCallback(ftpcall);
						sender.sendFiles(sendItemsList.toArray(new String[0]),sb.toString());
					}
				}.start();
			}
			else {
				// The no-media path has one step at start and one after the mail, which matches
				// the maximum of 2.
				new Thread() {
					public void run() {
						Log.d("VcnoMGTV","Enviando Ocorrência Sem Mídias");
						pb.incrementProgressBy(1);
						runOnUiThread(new Runnable() {
							public void run() {
								sendBytesTextView.setVisibility(View.GONE);
								sendStatusTextView.setText(getResources().getString(R.string.send_mail_enviando));
							}
						});
						
						// The error flag lives in a field of a final local object, because the
						// Runnable below can capture only final locals.
						class Gambis {
							public boolean error = false;
						};
						final Gambis err_obj = new Gambis();
						
						GMailSender mail_sender = new GMailSender("reports.sender@mail.example", "MAIL_PASSWORD");
					    try {
							Log.d("VcnoMGTV","Awaiting for async task");
							address_lock.lock();
							if( gotAddress == null ) {
								address_cond.await();
							}
							Log.d("VcnoMGTV","Async OK");
					    	Resources res = getResources();
					    	String subject = res.getString(R.string.subject_mail);
					    	String body = res.getString(R.string.body_mail);
					    	// The folder placeholder in the mail body gets the no-media text
					    	// instead of an FTP URL.
					    	String pastaFtp = res.getString(R.string.no_medias);
					    	body = String.format(body, p.getNome(), p.getEmail(), descricao, localizacao, pastaFtp, p.getTelefone(), gotAddress, p.getRegiao());
							mail_sender.sendMail(subject,body,"reports.sender@mail.example","reports.inbox@mail.example");
						} catch (Exception e) {
							Log.d("VcnoMGTV","Unable to send email: " + e.getMessage());
							err_obj.error = true;
						} finally {
							address_lock.unlock();
							pb.incrementProgressBy(1);
					    }
						runOnUiThread(new Runnable() {
							public void run() {
								pb.setVisibility(View.GONE);
								sendStatusTextView.setVisibility(View.GONE);
								TextView tv = (TextView)d.findViewById(R.id.send_status_text_view);
								if(err_obj.error) {
									tv.setText(R.string.send_error);
									concludeButton.setOnClickListener(new View.OnClickListener() {
							            public void onClick(View v) {
							            	d.dismiss();
							            }
							        });
								} else {
									concludeButton.setOnClickListener(new View.OnClickListener() {
							            public void onClick(View v) {
							            	cleanForm();
							    			d.dismiss();
							            }
							        });
								}
								tv.setVisibility(View.VISIBLE);
								d.setCancelable(true);
								concludeButton.setEnabled(true);
							}
						});
					}
				}.start();
			}
		}
	}
	
	/**
	 * Closes the screen without saving anything.
	 */
	public void sendLaterClicked( View view ) {
		this.finish();
	}
	
	/**
	 * Closes the screen without saving anything.
	 */
	public void cancelClicked( View view ) {
		this.finish();
	}
	
	/**
	 * Resets the first size() buttons to the empty image. The list must be cleared only after the
	 * loop, because the loop bound uses its size.
	 */
	private void cleanForm() {
		descriptionEditText.setText("");
		locationEditText.setText("");
		ImageButton imageButton;
		for(int i = 0; i < sendItemsList.size(); i++) {
			imageButton = sendItemsButtonList.get(i);
			imageButton.setBackgroundColor(Color.TRANSPARENT);
			imageButton.setImageResource(R.drawable.thumb_registro_vazia);
		}
		sendItemsList.clear();
	}
	
	/**
	 * Reverse-geocodes on a background thread. The result is "N/D" when there is no location, the
	 * API level is below Gingerbread, no geocoder is present, or anything throws, including an
	 * empty result list. Otherwise it is the first address line (or empty), admin area, sub-admin
	 * area and country, with null parts printed by %s as "null".
	 */
	private class GetAddressAsyncTask extends AsyncTask<Location, Void, String> {
		protected String doInBackground(Location... params) {
			Log.d("VcnoMGTV", "Running async task");
			String address = "N/D";
			if( params != null && params.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && Geocoder.isPresent() ) {
				try {
					Location loc = params[0];
					Geocoder geocoder = new Geocoder(SendActivity.this, Locale.getDefault());
					Address addr = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1).get(0);
					address = String.format("%s, %s, %s, %s", addr.getMaxAddressLineIndex() >= 0 ? addr.getAddressLine(0) : "", addr.getAdminArea(), addr.getSubAdminArea(), addr.getCountryName());
				} catch(Exception e) { ; }
			}
			Log.d("VcnoMGTV", "Async task resturned: " + address);
    		return address;
		}
		
		/**
		 * Runs on the UI thread. It publishes the result under the lock, and signalAll wakes the
		 * mail thread if it is waiting.
		 */
		protected void onPostExecute( String result ) {
			try{
				Log.d("VcnoMGTV", "Returning async task");
				address_lock.lock();
				gotAddress = result;
				Log.d("VcnoMGTV", "Async tack signaled condition");
				address_cond.signalAll();
			} catch(Exception e) { ; } finally {
				address_lock.unlock();
			}
			Log.d("VcnoMGTV", "Async task is done");
		}
	}
	
	/**
	 * Asks for confirmation on a long press. On yes, it removes the pressed item from both shared
	 * lists, keeping them aligned.
	 */
	private class SendItemOnLongClickListener implements View.OnLongClickListener {
		private Context context;
		private LinearLayout horizontalLayout;
		private ArrayList<String> sendItemsList;
		private ArrayList<ImageButton> sendItemsButtonList;
		
		public SendItemOnLongClickListener(Context context,LinearLayout horizontalLayout, ArrayList<String> sendItemsList, ArrayList<ImageButton> sendItemsButtonList) {
			this.context = context;
			this.horizontalLayout = horizontalLayout;
			this.sendItemsList = sendItemsList;
			this.sendItemsButtonList = sendItemsButtonList;
		}

		public boolean onLongClick(View view) {
			final View finalView = view;
			AlertDialog.Builder builder = new AlertDialog.Builder(context);			
			builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage("Tem certeza que deseja remover essa mídia?").
				setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	ImageButton imageButton, tempImageButton;
	                	// The press is ignored when the button is not found or is an empty slot,
	                	// that is, when its index is at or past the item count.
	                	int index = sendItemsButtonList.indexOf(finalView);
	                	if( index >= sendItemsList.size() || index == -1 )
	                		return;
	                	
	                	// With only the three fixed buttons, the thumbnails after the removed
	                	// index shift left and the last used slot is reset to empty. For items a,
	                	// b, c with a removed, slot 0 gets b, slot 1 gets c and slot 2 is blanked.
	                	// With extra inflated buttons, the pressed button itself is removed
	                	// instead.
	                	if(sendItemsButtonList.size() <= 3) {
	                		for(int i = index; i < sendItemsList.size()-1; i++) {
	                			imageButton = sendItemsButtonList.get(i);
	                			tempImageButton = sendItemsButtonList.get(i+1);
	                			Drawable drawable = tempImageButton.getBackground();
	                			imageButton.setBackgroundDrawable(drawable);
	                			imageButton.setImageDrawable(tempImageButton.getDrawable());
	                		}
	                		int ind = sendItemsList.size()-1;
	                		imageButton = sendItemsButtonList.get(ind);
		        			imageButton.setBackgroundColor(Color.TRANSPARENT);
		        			imageButton.setImageResource(R.drawable.thumb_registro_vazia);
	                	}
		        		else {
		        			imageButton = sendItemsButtonList.remove(index);
		        			horizontalLayout.removeView(imageButton);
		        		}
		        		// The path is removed at the same index in both branches, so path and
		        		// button stay paired.
		        		sendItemsList.remove(index);
	                }
	            }).setNegativeButton("Não", null);
			builder.show();
	        return true;
		}
	}
	
	/**
	 * Refreshes the byte counter about once a second. It stops when run is cleared or when the
	 * sent count exceeds the total.
	 */
	private class BytesSentUpdater extends Thread {
		public boolean run = false;
		public FTPSender sender = null;
		public TextView tv = null;
		private String totalBytes = null;
		
		public void run() {
			// The total is formatted once, when the thread starts, and reused on every refresh.
			totalBytes = getSizeFromBytes(sender.getTotalBytes());
			while( run && sender.getSentBytes() <= sender.getTotalBytes()) {
				runOnUiThread(new Runnable() {
					public void run() {
						BytesSentUpdater.this.tv.setText(String.format(getResources().getString(R.string.send_ftp_enviando_bytes),getSizeFromBytes(sender.getSentBytes()),totalBytes));
					}
				});
				try {
					Thread.sleep(1000);
				}
				catch(Exception e) { ; }
			}
		}
		
		/**
		 * Units use base 1000, so 1,500,000 bytes shows as 1.50MB and 999 bytes as 999B.
		 */
		private final long KILO_BASE = 1000;
		private final long MEGA_BASE = KILO_BASE * KILO_BASE;
		private final long GIGA_BASE = MEGA_BASE * KILO_BASE;
		
		/**
		 * Uses the largest unit not exceeding the value, with two decimals formatted in the
		 * default locale, so the decimal separator may be a comma.
		 */
		private String getSizeFromBytes(long bytes) {
			StringBuilder sb = new StringBuilder();
			if( bytes >= GIGA_BASE ) {
				float giga_size = ((float)bytes)/((float)GIGA_BASE);
				sb.append( String.format("%.2f",giga_size) ).append("GB");
			} else if( bytes >= MEGA_BASE ) {
				float mega_size = ((float)bytes)/((float)MEGA_BASE);
				sb.append( String.format("%.2f",mega_size) ).append("MB");
			} else if( bytes >= KILO_BASE ) {
				float kilo_size = ((float)bytes)/((float)KILO_BASE);
				sb.append( String.format("%.2f",kilo_size) ).append("KB");
			} else {
				sb.append(bytes).append('B');
			}
			return sb.toString();
		}
	}
}
