/*
 * Shows a horizontal gallery of bundled drawable images with a large preview of the selected one,
 * and lets the user save it as a JPEG, share it, or hand it to another app to set as wallpaper,
 * with banner and interstitial ads around these actions. onCreate fills the static image list and
 * then builds the adapter from it, so that order matters. Selecting in the gallery updates
 * presentSelectedWallpaper. Each save, share or set action decodes that image into the bitmap
 * field before starting a saveEditedImage task, which writes the file off the main thread and then
 * fires the share or set-as intent.
 */
package id.dorvidex.carmodification;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import id.dorvidex.carmodification.service.GridImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class NewHomeActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Resource ids of the images in display order. The list is static and handed to the adapter by
	 * reference, so both classes read the same list, and its size drives the wrap-around
	 * arithmetic in both.
	 */
	public static List<Integer> imagesUrl;

	/**
	 * Extra gallery positions beyond the image count: three copies at the start and three at the
	 * end, which let the gallery appear to loop.
	 */
	public static final int ADDED_EXTRA = 6;

	/* Widgets Declaration */
	private GridImageAdapter adapter;
	Gallery gallery;
	ImageView fullImage;
	private Bitmap bitmap;
	Button btn_setAsWallpaper,btnOther,btnRate;
	String developerId ="Example Developer";
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newhome);
		// Must run before the adapter is built, because the adapter keeps a reference to
		// imagesUrl.
		populateList();

		gallery = (Gallery) findViewById(R.id.gallary);
		adapter = new GridImageAdapter(NewHomeActivity.this, imagesUrl);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(this);
		fullImage = (ImageView) findViewById(R.id.full_image1);
		btn_setAsWallpaper = (Button) findViewById(R.id.btn_setaswallpaper);
		btn_setAsWallpaper.setOnClickListener(NewHomeActivity.this);
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		btnOther = (Button) findViewById(R.id.btn_other);
		btnRate = (Button) findViewById(R.id.btn_rate);
		btnOther.setOnClickListener(this);
		btnRate.setOnClickListener(this);
		// The interstitial is loaded once here, and isLoaded is checked before every show.
		interstitialAd = new InterstitialAd(this);
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
		interstitialAd.loadAd(adRequest);
		adView.loadAd(adRequest);

	}

	public void populateList() {
		imagesUrl = new ArrayList<Integer>();
		imagesUrl.add(R.drawable.image_1);
		imagesUrl.add(R.drawable.image_2);
		imagesUrl.add(R.drawable.image_3);
		imagesUrl.add(R.drawable.image_4);
		imagesUrl.add(R.drawable.image_5);
		imagesUrl.add(R.drawable.image_6);
		imagesUrl.add(R.drawable.image_7);
		imagesUrl.add(R.drawable.image_8);
		imagesUrl.add(R.drawable.image_9);
		imagesUrl.add(R.drawable.image_10);
		imagesUrl.add(R.drawable.image_11);
		imagesUrl.add(R.drawable.image_12);
		imagesUrl.add(R.drawable.image_13);
		imagesUrl.add(R.drawable.image_14);
		imagesUrl.add(R.drawable.image_15);
		imagesUrl.add(R.drawable.image_16);
		imagesUrl.add(R.drawable.image_17);
	}
	/**
	 * Index into imagesUrl, not a gallery position, of the image on preview. It starts at the
	 * first image and is read by every save, share and set-as action.
	 */
	private int presentSelectedWallpaper = 0;

	/**
	 * Falls back to position 3, which shows the first real image (index 0).
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		gallery.setSelection(3, false);
	}

	/**
	 * With 17 images the gallery has 23 positions: 0 to 2 show indices 14 to 16, 3 to 19 show 0 to
	 * 16, and 20 to 22 show 0 to 2. Selecting position 0, 1 or 2 jumps to 19 (index 16), and
	 * selecting 21 or 22 jumps to 4 (index 1).
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (position < 3) {
			gallery.setSelection(imagesUrl.size() + 2, false);
		}
		if (position > (imagesUrl.size() + 3)) {
			gallery.setSelection(4, false);
		}
		// The real list index comes from the tag that GridImageAdapter.getView stores as a string
		// on the thumbnail, not from the position.
		ImageView imgView = (ImageView) gallery.getSelectedView().findViewById(R.id.gridview_image);
		int index = Integer.parseInt("" + imgView.getTag());
		fullImage.setImageDrawable(getResources().getDrawable(imagesUrl.get(index)));
		presentSelectedWallpaper = index;
	}

	public void onClick(View v) {
		final String packageName = getApplicationContext().getPackageName();
				

		switch (v.getId()) {
		case R.id.btn_setaswallpaper:
			// The bitmap field must be set before the task is made, because the task keeps a copy.
			bitmap = BitmapFactory.decodeResource(getResources(), imagesUrl.get(presentSelectedWallpaper));
			saveEditedImage sv = new saveEditedImage(false, true);
			sv.execute();
			// With no interstitial ready, the activity is started again with
			// FLAG_ACTIVITY_SINGLE_TOP, so an instance already at the top of the stack receives
			// the intent instead of a new one being created.
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} else {
				Intent i = new Intent(this, NewHomeActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				this.startActivity(i);
			}
			break;
		}
		
		
		// These buttons are matched by reference rather than by id. The ad is shown if it is
		// ready, and the store page is still opened right after it.
		if (v == btnOther) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} 
            // The market scheme needs a store app. Without one an ActivityNotFoundException is
            // thrown, and the same page is opened as a web URL instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id="+developerId)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/developer?id="+developerId)));
            } 
        } else if(v == btnRate) {
        	if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			} 
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
            } 

        }
		
	}

	/**
	 * ACTION_ATTACH_DATA lets the user pick an app to use the saved JPEG, such as one that sets it
	 * as wallpaper. The path is expected to be an absolute file path, as returned by
	 * doInBackground.
	 */
	public void createSetAsIntent(String path) {

		Uri uri = Uri.parse("file://" + path);
		Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
		intent.setDataAndType(uri, "image/jpeg");
		intent.putExtra("mimeType", "image/jpeg");

		startActivity(intent);
	}

	/**
	 * Saves the bitmap captured at construction to external storage in the background. The two
	 * flags choose what onPostExecute does with the saved file: share chooser, set-as intent, both
	 * or neither.
	 */
	class saveEditedImage extends AsyncTask<Void, Void, String> {
		boolean isShare;
		boolean _setWall;
		Bitmap bitmap = NewHomeActivity.this.bitmap;

		public saveEditedImage(boolean share, boolean setWall) {

			this.isShare = share;
			this._setWall = setWall;
		}

		protected String doInBackground(Void... unused) {
			String SAVED_MEDIA_PATH = null;

			// Any failure is caught and turns the result into null. This includes
			// getOutputMediaFile returning null, which makes getPath throw a NullPointerException.
			try {
				/* 1.get path; 2.set file stream; 3. compress the bitmap */

				SAVED_MEDIA_PATH = getOutputMediaFile().getPath();
				FileOutputStream out = new FileOutputStream(new File(SAVED_MEDIA_PATH));

				try {
					// Writes JPEG at quality 90. The stream is closed in finally even if compress
					// or flush throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				SAVED_MEDIA_PATH = null;
			}
			return SAVED_MEDIA_PATH;
		}

		/**
		 * Runs on the main thread. A null result means the save failed, and then no toast or
		 * follow-up intent is shown.
		 */
		protected void onPostExecute(String result) {
			if (result != null) {
				Toast.makeText(NewHomeActivity.this.getBaseContext(), "Wallpaper Saved @\n" + result, Toast.LENGTH_LONG).show();

				if (isShare) {
					Uri uri = Uri.parse("file://" + result);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(intent, "Share"));
				}

				if (_setWall) {
					createSetAsIntent(result);
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Builds a path in a folder named after the app_name string at the root of external storage,
	 * creating the folder when it is absent. Returns null if the folder cannot be created.
	 */
	public File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
				this.getResources().getString(R.string.app_name));
		File mediaFile = null;

		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("DP BBMr", "failed to create directory");
				return null;
			}
		}
		// Names have one-second resolution, so two saves within the same second map to the same
		// file and the later write replaces the earlier one.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		Log.i("DP BBM", "" + mediaFile.getPath());
		return mediaFile;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Share saves and then opens a chooser, while save only writes the file and shows the
		// toast. Both decode the current image first so the new task copies a fresh bitmap.
		case R.id.btn_share:
			bitmap = BitmapFactory.decodeResource(getResources(), imagesUrl.get(presentSelectedWallpaper));
			saveEditedImage s = new saveEditedImage(true, false);
			s.execute();
			break;
		case R.id.btn_save:
			bitmap = BitmapFactory.decodeResource(getResources(), imagesUrl.get(presentSelectedWallpaper));
			saveEditedImage save = new saveEditedImage(false, false);
			save.execute();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		final String packageName = getApplicationContext().getPackageName();
		// The negative button is labeled Yes and opens the store listing. The positive button is
		// labeled Later and finishes the activity, showing the interstitial first when it is
		// loaded.
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	if (interstitialAd.isLoaded()) {
	    				interstitialAd.show();
	    			} 
                    NewHomeActivity.this.finish();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
		        			Uri.parse("market://details?id="+packageName));
		        	// Any failure to open the store is only logged, and the thank-you toast
		        	// appears either way.
		        	try {
		        		NewHomeActivity.this.startActivity(browserIntent);
		        	} catch (Exception e) {
		        		Log.d("appdebug", "gplay not installed");
		        	}
		        	Toast.makeText(NewHomeActivity.this, "Thank you very much", Toast.LENGTH_LONG).show();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Do You Wanna Rate Me Please").setNegativeButton("Yes", dialogClickListener)
		    .setPositiveButton("Later", dialogClickListener).show();

	}


	/**
	 * Loads a fresh interstitial, registering the emulator and one more device id string as test
	 * devices.
	 */
	public void loadInterstitial() {

		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE")
				.build();

		interstitialAd.loadAd(adRequest);
	}
	/**
	 * Shows the interstitial only once it has loaded; otherwise it logs and does nothing.
	 */
	public void showInterstitial(View view) {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		} else {
			Log.d("appdebug", "Interstitial ad was not ready to be shown.");
		}
	}
	

}
