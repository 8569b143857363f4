/*
 * Drives one OCR run. It checks that external storage is mounted, creates a temporary image file
 * and asks PictureGetter, under request code 2, to fill it with a photo. On success it shows a
 * downsampled preview with a banner ad, and startScanning hands this activity to an AsyncOcrClass
 * task, which can reach the photo through getImageFile. scanningDone returns the text to the
 * caller with RESULT_OK and deletes the file. Backing out of the photo, or cancelling an error
 * dialog, ends with RESULT_CANCELED. onDestroy cancels a running task and removes the file if the
 * activity goes away first.
 */
package tordador.cow.code.ee.sandscan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.googlecode.tesseract.android.TessBaseAPI;
import com.inneractive.api.ads.InneractiveAd;

import java.io.File;

import tordador.cow.code.ee.sandscan.picturet.PictureGetter;

public class OCRDelegator extends Activity {

	public TessBaseAPI baseApi;
	public OCRDelegator thisone;

	/**
	 * Temporary photo file shared by the picker, the preview and the OCR task. It is deleted when
	 * scanning ends, on retake and in onDestroy.
	 */
	private File bFile;
	private AsyncOcrClass aTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		thisone = this;
		
		// check if the sd card is in the phone and mounted.
		String sDstate = Environment.getExternalStorageState();
		// Without mounted external storage no picture is requested; the dialog explains why, and
		// cancelling it ends the activity.
		if (sDstate.equals(Environment.MEDIA_MOUNTED)){
			
			try{
				bFile = File.createTempFile("tmp", ".tmp");
				startPictureGetter();
			}catch(Exception e){
				blockingKillMessage("Error creating temporary image file.\nHas the phone run out of storage?\nSD card mount state: " + sDstate);
			}
			
		}else{
			blockingKillMessage("External Storeage (SD Card) is required.\n\nCurrent state: " + sDstate);
		}
		
		super.onCreate(savedInstanceState);
	}
	
	// shows the message and finishes the activity once it is cancelled
	private void blockingKillMessage(String message){
		// show() does not wait. This method returns at once, and the activity only finishes when
		// the user cancels the dialog, which it allows because it is cancelable.
		AlertDialog alert = (new AlertDialog.Builder(this)).setMessage(message).setCancelable(true).create();
		
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		alert.show();
	}
	
	private void startPictureGetter(){
		Intent newPictureGetterIntent = new Intent(this, PictureGetter.class);
		// The File object itself goes in as a Serializable extra, for PictureGetter to write to.
		newPictureGetterIntent.putExtra("the path to the image", bFile);
		startActivityForResult(newPictureGetterIntent, 2);
	}

	// after getting the picture from the PictureGetter
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for any other request code are not handled here and only reach the superclass.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// then show the preview menu
				initalizeMenuWithPrev(true);
			} else {
				// the user backed out without a picture
				setResult(RESULT_CANCELED);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initalizeMenuWithPrev(boolean prev) {
		setContentView(R.layout.ocr_deleg_screen);
		
		ImageView iView = (ImageView) findViewById(R.id.ocr_image_preview);
		try{
			System.out.println((iView.getWidth()) + ":" + iView.getHeight() + "  image preview");
			// The target box is the full screen width by 150 dp converted to pixels. Any failure,
			// including a decode error, falls back to the cowatar drawable.
			Bitmap preview = getPreviewOfCrop(new Point(getWindow().getWindowManager().getDefaultDisplay().getWidth(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics())));
			iView.setImageBitmap(preview);
		}catch(Exception e){
			iView.setImageResource(R.drawable.cowatar);
		}
		
		LinearLayout linLay = (LinearLayout) findViewById(R.id.base_linlay);
		InneractiveAd.displayAd(this, linLay, this.getResources().getString(R.string.ad_id), InneractiveAd.IaAdType.Banner, 120, SandScanActivity.metaData);
	}
	
	/**
	 * The status text and progress bar shown at the end of this method are reset by scanningDone.
	 */
	public void startScanning(View v){
		// a scan is already running; another tap starts no second one
		if (aTask != null && aTask.getStatus() == AsyncTask.Status.RUNNING)
			return;
		// fires off the OCR task
		aTask = new AsyncOcrClass();
		if (aTask.getStatus() == AsyncTask.Status.RUNNING) {
			aTask.cancel(true);
			aTask = null;
			aTask = new AsyncOcrClass();
			aTask.execute(this);
		}else {
			aTask.execute(this);
		}
		
		((TextView)findViewById(R.id.ocrstatus)).setText("Scanning, this may take a while.");
		findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Deletes the current photo and runs onCreate again, which creates a new temp file and opens
	 * the picker again.
	 */
	public void retakePhoto(View v){
		if(bFile.exists())
			bFile.delete();
		onCreate(null);
	}
	
	/**
	 * Hides the progress bar, drops the task reference and the temp file, then returns fullResult
	 * under "the raw ocred text" with RESULT_OK.
	 */
	public void scanningDone(String fullResult){
		// when done, return back to the scan activity and set the result and finish it
		SharedPreferences settings = getSharedPreferences("SandScansettings", MODE_PRIVATE);
		boolean analitics = settings.getBoolean("anal", true);
		if(analitics)
			SandScanActivity.tracker.trackPageView("/successful OCR view");
		
		((TextView)findViewById(R.id.ocrstatus)).setText("Done.");
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);
		aTask = null;
		
		// no more need for it.
		if(bFile.exists())
			bFile.delete();
		
		Intent scanData = new Intent();
		scanData.putExtra("the raw ocred text", fullResult);
		setResult(RESULT_OK, scanData);
		finish();
	}
	
	public File getImageFile(){
		return bFile;
	}
	
	// stop the scan and delete the temporary file in case the activity is destroyed early
	@Override
	protected void onDestroy() {
		if(aTask != null)
			aTask.cancel(true);
		if(bFile != null && bFile.exists())
			bFile.delete();
		super.onDestroy();
	}
	
	/**
	 * Reads only the image bounds first, then decodes the file at a reduced size in RGB_565.
	 */
	private Bitmap getPreviewOfCrop(Point displayDimentions){
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		System.out.println(displayDimentions.x + ":" + displayDimentions.y + "  in dimentions");
		BitmapFactory.Options testOptions = new BitmapFactory.Options();
		testOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		testOptions.inJustDecodeBounds = true;
		
		// only reads the image bounds
		BitmapFactory.decodeFile(bFile.getAbsolutePath(), testOptions);
		Point dimentions = new Point(testOptions.outWidth, testOptions.outHeight);
		
		// get the sample size
		options.inSampleSize = Math.max(dimentions.x/displayDimentions.x, dimentions.y/displayDimentions.y);
		
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		
		return BitmapFactory.decodeFile(bFile.getAbsolutePath(), options);
	}

}
